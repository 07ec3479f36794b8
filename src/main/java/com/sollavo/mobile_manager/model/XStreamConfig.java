/*
 * Builds one XStream instance, created on first use and shared by all callers, that reads and
 * writes the app's model classes as XML. getXStream creates it once under the class lock, and
 * configure then sets type permissions, element aliases, implicit collections and converters on
 * it. The converter for MdmCommand's Payload field calls back into the same shared instance for
 * structured content, and stores plain element text as TextPayloadContent. Callers should go
 * through getXStream, because configure replaces the field with a new instance.
 */
package com.sollavo.mobile_manager.model;

import android.text.TextUtils;

import com.sollavo.mobile_manager.model.payload.DeviceInfo;
import com.sollavo.mobile_manager.model.payload.DeviceInfoExtended;
import com.sollavo.mobile_manager.model.payload.GpsCoordinate;
import com.sollavo.mobile_manager.model.payload.InstalledApplication;
import com.sollavo.mobile_manager.model.payload.InstalledApplications;
import com.sollavo.mobile_manager.model.payload.InstalledProfiles;
import com.sollavo.mobile_manager.model.payload.Payload;
import com.sollavo.mobile_manager.model.payload.PayloadContent;
import com.sollavo.mobile_manager.model.payload.Permission;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.MdmConfigurationProfile;
import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.model.payload.profile.RestrictionsProfile;
import com.sollavo.mobile_manager.model.request.MdmCheckin;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.model.request.MdmCommandAcknowledgement;
import com.sollavo.mobile_manager.model.request.MdmEnrollmentRequest;
import com.sollavo.mobile_manager.model.request.MdmServerUrl;
import com.sollavo.mobile_manager.model.request.MdmServerUrlRequest;
import com.sollavo.mobile_manager.model.request.MdmServerUrlUpdate;
import com.sollavo.mobile_manager.model.request.MdmServerUrlUpdateRequest;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Utility class for getting configured XStream instances
 *
 */
public final class XStreamConfig {

    /**
     * Null until the first getXStream call; every later call reuses the same configured instance.
     */
    private static XStream xstream;

    /**
     * Get a config XStream with all MDM and DeviceInfo classes included.
     *
     * @return instance of XStream
     */
    public static synchronized XStream getXStream() {
        // Because the method is synchronized, concurrent first callers still build and configure
        // the instance only once.
        if (xstream == null) {
            configure();
        }
        return xstream;
    }

    /**
     * Config the instance of the XStream object
     */
    private static void configure() {
        xstream = new XStream();

        // ----- Permitted types -----
        XStream.setupDefaultSecurity(xstream);
        // Allows every class in the model package and its subpackages, in addition to the types
        // that the default security setup permits.
        xstream.allowTypesByWildcard(new String[] {
                "com.sollavo.mobile_manager.model.**"
        });

        // ----- Class aliases -----
        xstream.alias("DeviceInfo", DeviceInfo.class);
        xstream.alias("ExchangeProfile", ExchangeProfile.class);
        xstream.alias("MdmCheckin", MdmCheckin.class);
        xstream.alias("PasscodeProfile", PasscodeProfile.class);
        xstream.alias("MdmCommand", MdmCommand.class);
        xstream.alias("MdmCommandAcknowledgement", MdmCommandAcknowledgement.class);
        xstream.alias("MdmConfigurationProfile", MdmConfigurationProfile.class);
        xstream.alias("MdmEnrollmentRequest", MdmEnrollmentRequest.class);
        xstream.alias("MdmServerUrlUpdateRequest", MdmServerUrlUpdateRequest.class);
        xstream.alias("MdmServerUrlUpdate", MdmServerUrlUpdate.class);
        xstream.alias("MdmServerUrl", MdmServerUrl.class);
        xstream.alias("MdmServerUrlRequest", MdmServerUrlRequest.class);
        xstream.alias("RestrictionsProfile", RestrictionsProfile.class);
        // DeviceInfoExtended is read and written under the element name ExtendedDeviceInfo, not
        // its class name.
        xstream.alias("ExtendedDeviceInfo", DeviceInfoExtended.class);
        xstream.alias("GpsCoordinate", GpsCoordinate.class);
        xstream.alias("InstalledApplications", InstalledApplications.class);
        xstream.alias("Permission", Permission.class);
        xstream.alias("InstalledProfiles", InstalledProfiles.class);
        // Inside this package, Error refers to the model Error class, not java.lang.Error.
        xstream.alias("Error", Error.class);
        // Profiles appear as repeated child elements directly under InstalledProfiles, with no
        // wrapping profiles element.
        xstream.addImplicitCollection(InstalledProfiles.class, "profiles", Profile.class);
        // Each list entry is an InstalledApplication element placed directly under
        // InstalledApplications.
        xstream.addImplicitCollection(InstalledApplications.class, "applications", "InstalledApplication", InstalledApplication.class);

        // ----- Converters for custom value transformations -----
        // Converter for Permission
        xstream.registerConverter(new Converter() {
            @Override
            public boolean canConvert(Class type) {
                // Matches Permission exactly, so subclasses are not handled by this converter.
                return type.equals(Permission.class);
            }

            @Override
            public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
                Permission permission = (Permission) o;
                // The element holds only the permission string as its text, with no child
                // elements.
                writer.setValue(permission.getPermission());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                Permission permission = new Permission();
                permission.setPermission(reader.getValue());
                return permission;
            }
        });

        // Converter for Integer, empty values read as 0
        xstream.registerConverter(new Converter() {
            @Override
            public boolean canConvert(Class type) {
                return type.equals(Integer.class);
            }

            @Override
            public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
                writer.setValue(o.toString());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String value = reader.getValue();
                // Empty or missing text reads as 0 and "42" reads as 42; any non-numeric text
                // makes Integer.valueOf throw NumberFormatException.
                return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
            }
        });

        // Allows MdmCommand Payload to be marshalled and unmarshalled properly.
        xstream.registerLocalConverter(MdmCommand.class, "Payload", new Converter() {
            @Override
            public boolean canConvert(Class aClass) {
                // This converter is registered only for MdmCommand's Payload field, so it accepts
                // whatever type that field holds.
                return true;
            }

            @Override
            public void marshal(Object payloadObj, HierarchicalStreamWriter writer, MarshallingContext marshallingContext) {
                Payload payload = (Payload) payloadObj;
                PayloadContent content = payload.getContent();

                if (content != null) {
                    // Text content goes straight into the Payload element as its text value.
                    if (content instanceof TextPayloadContent) {
                        TextPayloadContent textContent = (TextPayloadContent) content;
                        writer.setValue(textContent.getText());
                    } else {
                        // Any other content becomes a nested element written by the shared
                        // instance, so its alias and converters apply; unmarshal reads this child
                        // back.
                        xstream.marshal(content, writer);
                    }
                } else {
                    // Null content is written as an empty element, which unmarshal reads back as
                    // TextPayloadContent with empty text, not as null.
                    writer.setValue("");
                }
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext unmarshallingContext) {
                Payload payload = new Payload();
                // A child element means structured content; without one, the element's own text is
                // the payload.
                if (reader.hasMoreChildren()) {
                    // Steps into the first child so that the shared instance reads it and resolves
                    // its class from the alias; moveUp then returns the reader to Payload's level.
                    reader.moveDown();
                    // Throws ClassCastException if the child's class is not a PayloadContent.
                    PayloadContent content = (PayloadContent) xstream.unmarshal(reader);
                    payload.setContent(content);
                    reader.moveUp();
                } else {
                    TextPayloadContent content = new TextPayloadContent();
                    content.setText(reader.getValue());
                    payload.setContent(content);
                }
                return payload;
            }
        });
    }

}
