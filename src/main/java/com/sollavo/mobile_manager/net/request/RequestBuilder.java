/*
 * Builds a RequestSender for each server call. Each build method fills one model request object,
 * and for MDM calls copies the stored authorization data into it. It then hands the object to one
 * of two wrappers. Enrollment-server requests get a single attempt, while MDM-server requests keep
 * the sender's default of five attempts. The two server URIs must be set before building, because
 * each sender takes its URI when it is wrapped. A URI changed later does not reach senders that
 * were already built. All senders share this builder's one HttpTransport.
 */
package com.sollavo.mobile_manager.net.request;

import android.net.Uri;

import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.model.request.AuthorizationData;
import com.sollavo.mobile_manager.model.request.CommandTypeCode;
import com.sollavo.mobile_manager.model.request.MdmCheckin;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.model.request.MdmCommandAcknowledgement;
import com.sollavo.mobile_manager.model.request.MdmCommandStatus;
import com.sollavo.mobile_manager.model.request.MdmEnrollmentRequest;
import com.sollavo.mobile_manager.model.request.MdmServerUrlRequest;
import com.sollavo.mobile_manager.model.request.MdmServerUrlUpdateRequest;
import com.sollavo.mobile_manager.net.http.HttpTransport;

public class RequestBuilder {
    /**
     * Read at build time only; a null here produces a sender with a null target.
     */
    private Uri enrollmentServerUri;
    private Uri mdmServerUri;

    /**
     * One transport is created per builder and passed to every sender it builds.
     */
    private HttpTransport transport;

    private Uri getEnrollmentServerUri() {
        return enrollmentServerUri;
    }

    /**
     * The self-signed flag is fixed into the transport here and cannot be changed later.
     */
    public RequestBuilder(boolean allowSelfSigned) {
        transport = new HttpTransport(allowSelfSigned);
    }

    public void setEnrollmentServerUri(Uri enrollmentServerUri) {
        this.enrollmentServerUri = enrollmentServerUri;
    }

    private Uri getMdmServerUri() {
        return mdmServerUri;
    }

    public void setMdmServerUri(Uri mdmServerUri) {
        this.mdmServerUri = mdmServerUri;
    }

    /**
     * The checkin carries the auth data plus the admin flag, whether push messaging is used and
     * the registration id. It is sent to the MDM server with retries.
     */
    public RequestSender buildCheckin(AuthorizationData authData, String gcmRegistrationId,
                                      boolean isAdministrator,
                                      boolean useGCMForSendingMessages) {
        MdmCheckin checkin = new MdmCheckin();
        checkin.copy(authData);
        checkin.setIsGcmAvailable(useGCMForSendingMessages);
        checkin.setIsAdmin(isAdministrator);
        checkin.setGcmRegistrationID(gcmRegistrationId);
        return wrapMdm(checkin, getMdmServerUri());
    }

    /**
     * Asks the enrollment server, in one attempt, which MDM server belongs to the enrollment code.
     */
    public RequestSender buildServerUrlRequest(String enrollmentCode) {
        MdmServerUrlRequest request = new MdmServerUrlRequest();
        request.setCode(enrollmentCode);
        return wrapEnrollment(request, getEnrollmentServerUri());
    }

    /**
     * Unlike the other enrollment-related calls, this one goes to the MDM server and keeps the
     * default retry count.
     */
    public RequestSender buildEnrollmentRequest(String customerId, String varId) {
        MdmEnrollmentRequest enrollmentRequest = new MdmEnrollmentRequest();
        enrollmentRequest.setCustomerID(customerId);
        enrollmentRequest.setVarID(varId);

        return wrapMdm(enrollmentRequest, getMdmServerUri());
    }

    public RequestSender buildServerUrlUpdateRequest(String customerId) {
        MdmServerUrlUpdateRequest request = new MdmServerUrlUpdateRequest();
        request.setCustomerID(customerId);
        return wrapEnrollment(request, getEnrollmentServerUri());
    }

    /**
     * Reports the outcome of one command by echoing its id and type code together with the status
     * code and the error text. The result is sent to the MDM server.
     */
    public RequestSender buildCommandStatus(AuthorizationData authData, MdmCommand command, int mdmCommandStatusCode, String error) {
        MdmCommandAcknowledgement mdmCommandAcknowledgement = new MdmCommandAcknowledgement();
        MdmCommandStatus mdmCommandStatus = new MdmCommandStatus();
        mdmCommandStatus.setCommandID(command.getCommandID());
        int commandTypeCode = command.getCommandTypeCode();
        mdmCommandStatus.setCommandTypeCode(commandTypeCode);
        mdmCommandStatus.setMdmStatusCode(mdmCommandStatusCode);
        mdmCommandStatus.setError(error);
        // the payload is not sent back for this command type
        if (commandTypeCode != CommandTypeCode.INSTALL_PROFILE) {
            mdmCommandStatus.setPayload(command.getPayload());
        }

        mdmCommandAcknowledgement.setLastCommandStatus(mdmCommandStatus);

        // The auth data is copied into the acknowledgement, not into the nested status object.
        mdmCommandAcknowledgement.copy(authData);
        return wrapMdm(mdmCommandAcknowledgement, getMdmServerUri());
    }

    /**
     * A single attempt, so any NetworkException from the enrollment server reaches the caller at
     * once.
     */
    private RequestSender wrapEnrollment(Object payload, Uri uri) {
        RequestSender sender = new RequestSender(transport);
        sender.setMaxAttempts(1);
        sender.setMessageSource(LogEntry.EntrySource.EnrollmentServer);
        sender.setPayload(payload);
        sender.setServerUri(uri);
        return sender;
    }

    /**
     * maxAttempts is left at the sender's default of 5. The target is the MDM server URI current
     * at the time of wrapping.
     */
    private RequestSender wrapMdm(Object payload, Uri uri) {
        RequestSender sender = new RequestSender(transport);
        sender.setMessageSource(LogEntry.EntrySource.MdmServer);
        sender.setPayload(payload);
        sender.setServerUri(getMdmServerUri());
        return sender;
    }
}
