/*
 * Sends one payload to one server and turns the reply into a model object. execute serializes the
 * payload to XML with XStream and logs it as an agent message. It then posts it through the
 * transport, retrying only on NetworkException until maxAttempts is reached. parseResponse
 * deserializes the reply and turns a server Error object into a ServerErrorException. It logs the
 * reply under the configured source, with the passcode payload masked. The setters are
 * package-private, so only code in this package, such as RequestBuilder, configures a sender
 * before execute is called.
 */
package com.sollavo.mobile_manager.net.request;

import android.net.Uri;
import android.text.TextUtils;

import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.logging.LogEntryBuilder;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.model.Error;
import com.sollavo.mobile_manager.model.request.CommandTypeCode;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.net.error.AccessDeniedException;
import com.sollavo.mobile_manager.net.error.NetworkException;
import com.sollavo.mobile_manager.net.http.HttpTransport;
import com.sollavo.mobile_manager.util.log.AppLogger;
import com.thoughtworks.xstream.XStream;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.http.client.methods.HttpUriRequest;

public class RequestSender {

    //Regex to identify payload in the response body
    private static final Pattern PAYLOAD_PATTERN = Pattern.compile("<\\s*Payload\\s*>[^<]*</\\s*Payload\\s*>");

    private HttpTransport transport;
    private XStream xstream;
    private LogEntry.EntrySource messageSource;

    private Uri serverUri;
    /**
     * Total tries, not retries. It must be at least 1, because the stop check in sendWithRetry
     * tests for equality.
     */
    private int maxAttempts;
    private Object payload;

    /**
     * The default security setup and the wildcard allow only types under the model package to be
     * deserialized from server replies.
     */
    RequestSender(HttpTransport transport) {
        this.xstream = com.sollavo.mobile_manager.model.XStreamConfig.getXStream();
        XStream.setupDefaultSecurity(this.xstream);
        this.xstream.allowTypesByWildcard(new String[]{"com.sollavo.mobile_manager.model.**"});
        this.transport = transport;
        this.maxAttempts = 5;
    }

    /**
     * Synchronized, so concurrent calls on one sender run one after another. The request body is
     * logged before any network attempt, even if every attempt fails.
     */
    public synchronized Object execute() {
        LogEntryBuilder builder = Logger.newBuilder();
        builder.withSource(LogEntry.EntrySource.Agent);
        builder.withTimestamp(new Date());
        builder.withType(LogEntry.EntryType.MESSAGE);

        String body = xstream.toXML(payload);

        builder.withBody(body).send();
        return sendWithRetry(body);
    }

    @SneakyThrows
    private Object sendWithRetry(String body) {

        int numberOfAttempts = 0;

        do {
            try {
                AppLogger.log(String.format(Locale.US, "Requesting server: [%s] Attempt #%d of %d", serverUri, numberOfAttempts + 1, maxAttempts));
                HttpUriRequest request = transport.createPostRequest(serverUri, body);
                String response = transport.executeForString(request);
                return parseResponse(response);
            } catch (AccessDeniedException e) {
                throw e;
            } catch (NetworkException e) {
                numberOfAttempts++;
                if (numberOfAttempts == maxAttempts) {
                    throw e;
                }
                AppLogger.log("Got " + e.getClass().getName() + " with message: " + e.getMessage());
            }
        } while (true);
    }

    @SneakyThrows
    public Object parseResponse(String content) {
        Object response = null;

        boolean isPayload = false;
        StringBuilder messageBuilder = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(content)) {
                response = xstream.fromXML(content);
                if (response instanceof Error) {
                    // A server-side Error is never returned as a normal result; callers receive it
                    // through ServerErrorException.getError.
                    throw new ServerErrorException((Error) response);
                }
                if (response instanceof MdmCommand) {
                    MdmCommand command = (MdmCommand) response;
                    // the payload of this command type is masked in the log
                    isPayload = command.getCommandTypeCode() == CommandTypeCode.SET_PASSCODE;
                    messageBuilder.append("Requested ");
                    messageBuilder.append(CommandTypeCode.getTypeCodeDescription(command.getCommandTypeCode()));
                    messageBuilder.append("\n");
                }
            }
            return response;
        } finally {
            if (isPayload) {
                // Only the first Payload element whose text contains no '<' is masked, for example
                // "<Payload>1234</Payload>" becomes "<Payload>****</Payload>".
                messageBuilder.append(PAYLOAD_PATTERN.matcher(content).replaceFirst("<Payload>****</Payload>"));
            } else {
                messageBuilder.append(content);
            }

            LogEntryBuilder builder = Logger.newBuilder();
            builder.withSource(messageSource);
            builder.withTimestamp(new Date());
            builder.withBody(messageBuilder.toString());
            builder.send();
        }
    }

    void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    void setServerUri(Uri uri) {
        this.serverUri = uri;
    }

    void setMessageSource(LogEntry.EntrySource source) {
        this.messageSource = source;
    }

    void setPayload(Object payload) {
        this.payload = payload;
    }
}
