/* Stand-in for the support library's fragment (android.support.v4.app.Fragment): hands on to android.app.Fragment, so <fragment> tags in layouts work with a framework Activity. */
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
