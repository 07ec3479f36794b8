/*
 * Passcode policy profile whose twelve limits are nullable Integers, so an unset value stays
 * distinct from zero inside the object. Each getter maps null to 0, while getScore reads the
 * fields directly and sums them into one strength figure. The setters store null unchanged, so
 * callers wanting defaults should read through the getters.
 */
package com.sollavo.mobile_manager.model.payload.profile;

public class PasscodeProfile
	extends Profile
{
	private Integer MaxAutoLock;

	private Integer MaxFailedAttempts;

	private Integer MaxPasscodeAge;

	private Integer MinNumberOfLetters;

	private Integer MinNumberOfLowerCaseLetters;

	private Integer MinNumberOfNonLetters;

	private Integer MinNumberOfNumbers;

	private Integer MinNumberOfSymbols;

	private Integer MinNumberOfUpperCaseLetters;

	private Integer MinPasscodeLength;

	private Integer MinPasscodeQuality;

	private Integer PasscodeHistory;

	/**
	 * Like every getter here, returns 0 when the field is null, so an unset limit reads as zero.
	 */
	public Integer getMaxAutoLock()
	{
		return MaxAutoLock != null ? MaxAutoLock : 0;
	}

	public Integer getMaxFailedAttempts()
	{
		return MaxFailedAttempts != null ? MaxFailedAttempts : 0;
	}

	public Integer getMaxPasscodeAge()
	{
		return MaxPasscodeAge != null ? MaxPasscodeAge : 0;
	}

	public Integer getMinNumberOfLetters()
	{
		return MinNumberOfLetters != null ? MinNumberOfLetters : 0;
	}

	public Integer getMinNumberOfLowerCaseLetters()
	{
		return MinNumberOfLowerCaseLetters != null ? MinNumberOfLowerCaseLetters : 0;
	}

	public Integer getMinNumberOfNonLetters()
	{
		return MinNumberOfNonLetters != null ? MinNumberOfNonLetters : 0;
	}

	public Integer getMinNumberOfNumbers()
	{
		return MinNumberOfNumbers != null ? MinNumberOfNumbers : 0;
	}

	public Integer getMinNumberOfSymbols()
	{
		return MinNumberOfSymbols != null ? MinNumberOfSymbols : 0;
	}

	public Integer getMinNumberOfUpperCaseLetters()
	{
		return MinNumberOfUpperCaseLetters != null ? MinNumberOfUpperCaseLetters : 0;
	}

	public Integer getMinPasscodeLength()
	{
		return MinPasscodeLength != null ? MinPasscodeLength : 0;
	}

	public Integer getMinPasscodeQuality()
	{
		return MinPasscodeQuality != null ? MinPasscodeQuality : 0;
	}

	public Integer getPasscodeHistory()
	{
		return PasscodeHistory != null ? PasscodeHistory : 0;
	}

	/**
	 * Sums 10 minus MaxFailedAttempts, 5 minus MaxAutoLock, 730 minus MaxPasscodeAge when set,
	 * MinPasscodeLength, PasscodeHistory and every character minimum; MinPasscodeQuality is not
	 * counted. Example: 5 attempts, lock 2, age 365, length 6 and the rest unset give 5 + 3 + 365
	 * + 6 = 379.
	 */
	public int getScore()
	{
		// MaxFailedAttempts, MaxAutoLock and MinPasscodeLength are unboxed with no null check, so
		// all three must be set before calling or a NullPointerException is thrown.
		int score = 10 - MaxFailedAttempts;
		score = score + 5 - MaxAutoLock;
		// A smaller maximum age raises the score; an age above 730 makes this term negative.
		score = score + (MaxPasscodeAge == null ? 0 : 730 - MaxPasscodeAge);
		score = score + MinPasscodeLength;
		score = score + (PasscodeHistory == null ? 0 : PasscodeHistory);
		score = score + (MinNumberOfLetters == null ? 0 : MinNumberOfLetters);
		score = score + (MinNumberOfLowerCaseLetters == null ? 0 : MinNumberOfLowerCaseLetters);
		score = score + (MinNumberOfNonLetters == null ? 0 : MinNumberOfNonLetters);
		score = score + (MinNumberOfNumbers == null ? 0 : MinNumberOfNumbers);
		score = score + (MinNumberOfSymbols == null ? 0 : MinNumberOfSymbols);
		score = score + (MinNumberOfUpperCaseLetters == null ? 0 : MinNumberOfUpperCaseLetters);
		return score;
	}

	/**
	 * Setters accept null, which the getters report as 0 and getScore treats per field as
	 * described above.
	 */
	public void setMaxAutoLock(Integer maxAutoLock)
	{
		MaxAutoLock = maxAutoLock;
	}

	public void setMaxFailedAttempts(Integer maxFailedAttempts)
	{
		MaxFailedAttempts = maxFailedAttempts;
	}

	public void setMaxPasscodeAge(Integer maxPasscodeAge)
	{
		MaxPasscodeAge = maxPasscodeAge;
	}

	public void setMinNumberOfLetters(Integer minNumberOfLetters)
	{
		MinNumberOfLetters = minNumberOfLetters;
	}

	public void setMinNumberOfLowerCaseLetters(Integer minNumberOfLowerCaseLetters)
	{
		MinNumberOfLowerCaseLetters = minNumberOfLowerCaseLetters;
	}

	public void setMinNumberOfNonLetters(Integer minNumberOfNonLetters)
	{
		MinNumberOfNonLetters = minNumberOfNonLetters;
	}

	public void setMinNumberOfNumbers(Integer minNumberOfNumbers)
	{
		MinNumberOfNumbers = minNumberOfNumbers;
	}

	public void setMinNumberOfSymbols(Integer minNumberOfSymbols)
	{
		MinNumberOfSymbols = minNumberOfSymbols;
	}

	public void setMinNumberOfUpperCaseLetters(Integer minNumberOfUpperCaseLetters)
	{
		MinNumberOfUpperCaseLetters = minNumberOfUpperCaseLetters;
	}

	public void setMinPasscodeLength(Integer minPasscodeLength)
	{
		MinPasscodeLength = minPasscodeLength;
	}

	public void setMinPasscodeQuality(Integer minPasscodeQuality)
	{
		MinPasscodeQuality = minPasscodeQuality;
	}

	public void setPasscodeHistory(Integer passcodeHistory)
	{
		PasscodeHistory = passcodeHistory;
	}
}
