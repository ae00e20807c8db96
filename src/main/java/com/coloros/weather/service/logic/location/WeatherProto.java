package com.coloros.weather.service.logic.location;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Protocol buffer messages for location data.
 **/
public final class WeatherProto {

    private static final Descriptors.Descriptor addrInfoDescriptor;

    private static final GeneratedMessageV3.FieldAccessorTable addrInfoFieldAccessorTable;

    private static final Descriptors.Descriptor locInfoDescriptor;

    private static final GeneratedMessageV3.FieldAccessorTable locInfoFieldAccessorTable;

    private static final Descriptors.Descriptor userInfoDescriptor;

    private static final GeneratedMessageV3.FieldAccessorTable userInfoFieldAccessorTable;

    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n" + "\r" + "weather.proto" + "\u0012" + "*" + "com.coloros.weather.service.logic"
                        + ".location" + "\"" + "Y" + "\n" + "\b" + "AddrInfo" + "\u0012" + "\u000e"
                        + "\n" + "\u0006" + "street" + "\u0018" + "\u0001" + " " + "\u0001" + "(" + "\t"
                        + "\u0012" + "\f" + "\n" + "\u0004" + "area" + "\u0018" + "\u0002" + " " + "\u0001"
                        + "(" + "\t" + "\u0012" + "\f" + "\n" + "\u0004" + "city" + "\u0018" + "\u0003"
                        + " " + "\u0001" + "(" + "\t" + "\u0012" + "\u0010" + "\n" + "\b" + "province"
                        + "\u0018" + "\u0004" + " " + "\u0001" + "(" + "\t" + "\u0012" + "\u000f" + "\n"
                        + "\u0007" + "country" + "\u0018" + "\u0005" + " " + "\u0001" + "(" + "\t" + "\""
                        + "t" + "\n" + "\u0007" + "LocInfo" + "\u0012" + "\u000b" + "\n" + "\u0003"
                        + "mcc" + "\u0018" + "\u0001" + " " + "\u0001" + "(" + "\t" + "\u0012" + "\u000b"
                        + "\n" + "\u0003" + "mnc" + "\u0018" + "\u0002" + " " + "\u0001" + "(" + "\t"
                        + "\u0012" + "\u000b" + "\n" + "\u0003" + "lac" + "\u0018" + "\u0003" + " " + "\u0001"
                        + "(" + "\t" + "\u0012" + "\u000b" + "\n" + "\u0003" + "cid" + "\u0018" + "\u0004"
                        + " " + "\u0001" + "(" + "\t" + "\u0012" + "\f" + "\n" + "\u0004" + "imei"
                        + "\u0018" + "\u0005" + " " + "\u0001" + "(" + "\t" + "\u0012" + "\u000b" + "\n"
                        + "\u0003" + "lat" + "\u0018" + "\u0006" + " " + "\u0001" + "(" + "\u0002" + "\u0012"
                        + "\f" + "\n" + "\u0004" + "long" + "\u0018" + "\u0007" + " " + "\u0001" + "(" + "\u0002"
                        + "\u0012" + "\f" + "\n" + "\u0004" + "pcba" + "\u0018" + "\b" + " " + "\u0001"
                        + "(" + "\t" + "\"" + "\u0094" + "\u0001" + "\n" + "\b" + "UserInfo" + "\u0012"
                        + "F" + "\n" + "\b" + "addrInfo" + "\u0018" + "\u0001" + " " + "\u0001" + "(" + "\u000b"
                        + "2" + "4" + ".com.coloros.weather.service.logic" + ".location"
                        + ".AddrInfo" + "\u0012" + "@" + "\n" + "\u0003" + "gps" + "\u0018" + "\u0002"
                        + " " + "\u0001" + "(" + "\u000b" + "2" + "3" + ".com.coloros.weather"
                        + ".service.logic" + ".location" + ".LocInfo" + "B" + "\u000e" + "B"
                        + "\f" + "LocationInfo" + "b" + "\u0006" + "proto3",};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                        WeatherProto.descriptor = root;
                        return null;
                    }
                };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{}, assigner);
        addrInfoDescriptor = getDescriptor().getMessageTypes().get(0);
        addrInfoFieldAccessorTable =
                new GeneratedMessageV3.FieldAccessorTable(addrInfoDescriptor, new String[]{"Street",
                        "Area", "City", "Province", "Country",});
        locInfoDescriptor = getDescriptor().getMessageTypes().get(1);
        locInfoFieldAccessorTable =
                new GeneratedMessageV3.FieldAccessorTable(locInfoDescriptor, new String[]{"Mcc",
                        "Mnc", "Lac", "Cid", "Imei", "Latitude", "Longitude", "Pcba",});
        userInfoDescriptor = getDescriptor().getMessageTypes().get(2);
        userInfoFieldAccessorTable =
                new GeneratedMessageV3.FieldAccessorTable(userInfoDescriptor, new String[]{
                        "AddrInfo", "Gps",});
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public interface AddrInfoOrBuilder extends MessageOrBuilder {
    }

    public interface LocInfoOrBuilder extends MessageOrBuilder {
    }

    public interface UserInfoOrBuilder extends MessageOrBuilder {
    }

    /**
     * <Pre>
     *  address info
     * </Pre>
     * <p>
     * Protobuf type {@code com.coloros.weather.service.logic.location.AddrInfo}
     */
    public static final class AddrInfo extends GeneratedMessageV3 implements AddrInfoOrBuilder {
        private static final AddrInfo defaultInstance = new AddrInfo();

        private static final Parser<AddrInfo> parser = new AbstractParser<AddrInfo>() {
            @Override
            public AddrInfo parsePartialFrom(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new AddrInfo(input, extensionRegistry);
            }
        };

        private byte memoizedIsInitialized = -1;

        private volatile Object street;

        private volatile Object area;

        private volatile Object city;

        private volatile Object province;

        private volatile Object country;

        @Override
        protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return newBuilder(parent);
        }

        private AddrInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private AddrInfo() {
            street = "";
            area = "";
            city = "";
            province = "";
            country = "";
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Parses a message from the given stream.
         */
        private AddrInfo(CodedInputStream parserInput, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            try {
                boolean done = false;
                while (!done) {
                    int tag = parserInput.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parserInput.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            street = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 18: {
                            area = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 26: {
                            city = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 34: {
                            province = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 42: {
                            country = parserInput.readStringRequireUtf8();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return WeatherProto.addrInfoDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return WeatherProto.addrInfoFieldAccessorTable.ensureFieldAccessorsInitialized(
                    AddrInfo.class, AddrInfo.AddrInfoBuilder.class);
        }

        /**
         * <pre>
         *  street
         * </pre>
         * <p>
         * <code>optional string street = 1;</code>
         */
        public String getStreet() {
            Object ref = street;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String stringValue = byteString.toStringUtf8();
                street = stringValue;
                return stringValue;
            }
        }

        /**
         * <pre>
         *  street
         * </pre>
         * <p>
         * <code>optional string street = 1;</code>
         */
        public ByteString getStreetBytes() {
            Object ref = street;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                street = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         *  area
         * </pre>
         * <p>
         * <code>optional string area = 2;</code>
         */
        public String getArea() {
            Object ref = area;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String stringValue = byteString.toStringUtf8();
                area = stringValue;
                return stringValue;
            }
        }

        /**
         * <pre>
         *  area
         * </pre>
         * <p>
         * <code>optional string area = 2;</code>
         */
        public ByteString getAreaBytes() {
            Object ref = area;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                area = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         *  city
         * </pre>
         * <p>
         * <code>optional string city = 3;</code>
         */
        public String getCity() {
            Object ref = city;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String stringValue = byteString.toStringUtf8();
                city = stringValue;
                return stringValue;
            }
        }

        /**
         * <pre>
         *  city
         * </pre>
         * <p>
         * <code>optional string city = 3;</code>
         */
        public ByteString getCityBytes() {
            Object ref = city;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                city = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         *  province
         * </pre>
         * <p>
         * <code>optional string province = 4;</code>
         */
        public String getProvince() {
            Object ref = province;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String stringValue = byteString.toStringUtf8();
                province = stringValue;
                return stringValue;
            }
        }

        /**
         * <pre>
         *  province
         * </pre>
         * <p>
         * <code>optional string province = 4;</code>
         */
        public ByteString getProvinceBytes() {
            Object ref = province;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                province = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         *  country
         * </pre>
         * <p>
         * <code>optional string country = 5;</code>
         */
        public String getCountry() {
            Object ref = country;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String stringValue = byteString.toStringUtf8();
                country = stringValue;
                return stringValue;
            }
        }

        /**
         * <pre>
         *  country
         * </pre>
         * <p>
         * <code>optional string country = 5;</code>
         */
        public ByteString getCountryBytes() {
            Object ref = country;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                country = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getStreetBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, street);
            }
            if (!getAreaBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, area);
            }
            if (!getCityBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, city);
            }
            if (!getProvinceBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 4, province);
            }
            if (!getCountryBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 5, country);
            }
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;
            size = 0;
            if (!getStreetBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, street);
            }
            if (!getAreaBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(2, area);
            }
            if (!getCityBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, city);
            }
            if (!getProvinceBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(4, province);
            }
            if (!getCountryBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(5, country);
            }
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof AddrInfo)) {
                return super.equals(obj);
            }
            AddrInfo other = (AddrInfo) obj;
            boolean result = true;
            result = result && getStreet().equals(other.getStreet());
            result = result && getArea().equals(other.getArea());
            result = result && getCity().equals(other.getCity());
            result = result && getProvince().equals(other.getProvince());
            result = result && getCountry().equals(other.getCountry());
            return result;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 779;
            hash = hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + getStreet().hashCode();
            hash = 37 * hash + 2;
            hash = 53 * hash + getArea().hashCode();
            hash = 37 * hash + 3;
            hash = 53 * hash + getCity().hashCode();
            hash = 37 * hash + 4;
            hash = 53 * hash + getProvince().hashCode();
            hash = 37 * hash + 5;
            hash = 53 * hash + getCountry().hashCode();
            hash = 29 * hash + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        public AddrInfoBuilder newBuilderForType() {
            return newBuilder();
        }

        /**
         * new builder for type
         */
        public static AddrInfoBuilder newBuilder() {
            return defaultInstance.toBuilder();
        }

        /**
         * new builder merged from the given prototype
         */
        public static AddrInfoBuilder newBuilder(AddrInfo prototype) {
            return defaultInstance.toBuilder().mergeFromAddrInfo(prototype);
        }

        @Override
        public AddrInfoBuilder toBuilder() {
            return this == defaultInstance ? new AddrInfoBuilder() : new AddrInfoBuilder()
                    .mergeFromAddrInfo(this);
        }

        protected AddrInfoBuilder newBuilder(final GeneratedMessageV3.BuilderParent parent) {
            return new AddrInfoBuilder(parent);
        }

        public static AddrInfo getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * parser
         */
        public static Parser<AddrInfo> parser() {
            return AddrInfo.parser;
        }

        @Override
        public Parser<AddrInfo> getParserForType() {
            return parser;
        }

        @Override
        public AddrInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * <pre>
         *  address info builder
         * </pre>
         * <p>
         * Protobuf type {@code com.coloros.weather.service.logic.location.AddrInfo}
         */
        public static final class AddrInfoBuilder extends GeneratedMessageV3.Builder<AddrInfoBuilder> implements AddrInfoOrBuilder {
            private Object street = "";

            private Object area = "";

            private Object city = "";

            private Object province = "";

            private Object country = "";

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return WeatherProto.addrInfoFieldAccessorTable.ensureFieldAccessorsInitialized(
                        AddrInfo.class, AddrInfoBuilder.class);
            }

            private AddrInfoBuilder() {
                initFieldBuilders();
            }

            private AddrInfoBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                initFieldBuilders();
            }

            private void initFieldBuilders() {
                if (AddrInfo.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public AddrInfoBuilder clear() {
                super.clear();
                street = "";
                area = "";
                city = "";
                province = "";
                country = "";
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return WeatherProto.addrInfoDescriptor;
            }

            @Override
            public AddrInfo getDefaultInstanceForType() {
                return AddrInfo.getDefaultInstance();
            }

            @Override
            public AddrInfo build() {
                AddrInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public AddrInfo buildPartial() {
                AddrInfo result = new AddrInfo(this);
                result.street = street;
                result.area = area;
                result.city = city;
                result.province = province;
                result.country = country;
                onBuilt();
                return result;
            }

            @Override
            public AddrInfoBuilder clone() {
                return (AddrInfoBuilder) super.clone();
            }

            @Override
            public AddrInfoBuilder setField(final Descriptors.FieldDescriptor field,
                                            final Object value) {
                return (AddrInfoBuilder) super.setField(field, value);
            }

            @Override
            public AddrInfoBuilder clearField(final Descriptors.FieldDescriptor field) {
                return (AddrInfoBuilder) super.clearField(field);
            }

            @Override
            public AddrInfoBuilder clearOneof(final Descriptors.OneofDescriptor oneof) {
                return (AddrInfoBuilder) super.clearOneof(oneof);
            }

            @Override
            public AddrInfoBuilder setRepeatedField(final Descriptors.FieldDescriptor field,
                                                    final int index, final Object value) {
                return (AddrInfoBuilder) super.setRepeatedField(field, index, value);
            }

            @Override
            public AddrInfoBuilder addRepeatedField(final Descriptors.FieldDescriptor field,
                                                    final Object value) {
                return (AddrInfoBuilder) super.addRepeatedField(field, value);
            }

            @Override
            public AddrInfoBuilder mergeFrom(final Message other) {
                if (other instanceof AddrInfo) {
                    return mergeFromAddrInfo((AddrInfo) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * merge from addrinfo
             */
            public AddrInfoBuilder mergeFromAddrInfo(AddrInfo other) {
                if (other == AddrInfo.getDefaultInstance()) {
                    return this;
                }
                if (!other.getStreet().isEmpty()) {
                    street = other.street;
                    onChanged();
                }
                if (!other.getArea().isEmpty()) {
                    area = other.area;
                    onChanged();
                }
                if (!other.getCity().isEmpty()) {
                    city = other.city;
                    onChanged();
                }
                if (!other.getProvince().isEmpty()) {
                    province = other.province;
                    onChanged();
                }
                if (!other.getCountry().isEmpty()) {
                    country = other.country;
                    onChanged();
                }
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public AddrInfoBuilder mergeFrom(final CodedInputStream parserInput,
                                             final ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                AddrInfo parsedMessage = null;
                try {
                    parsedMessage = AddrInfo.parser.parsePartialFrom(parserInput, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (AddrInfo) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromAddrInfo(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * <pre>
             *  street
             * </pre>
             * <p>
             * <code>optional string street = 1;</code>
             */
            public AddrInfoBuilder setStreet(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                street = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             * area
             * </pre>
             * <p>
             * <code>optional string area = 2;</code>
             */
            public AddrInfoBuilder setArea(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                area = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             * city
             * </pre>
             * <p>
             * <code>optional string city = 3;</code>
             */
            public AddrInfoBuilder setCity(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                city = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             * province
             * </pre>
             * <p>
             * <code>optional string province = 4;</code>
             */
            public AddrInfoBuilder setProvince(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                province = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             * country
             * </pre>
             * <p>
             * <code>optional string country = 5;</code>
             */
            public AddrInfoBuilder setCountry(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                country = value;
                onChanged();
                return this;
            }

            @Override
            public final AddrInfoBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
                return this;
            }

            @Override
            public final AddrInfoBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return this;
            }

        }
    }

    /**
     * <pre>
     *  location info
     * </pre>
     * <p>
     * Protobuf type {@code com.coloros.weather.service.logic.location.LocInfo}
     */
    public static final class LocInfo extends GeneratedMessageV3 implements LocInfoOrBuilder {
        private static final LocInfo defaultInstance = new LocInfo();

        private static final Parser<LocInfo> parser = new AbstractParser<LocInfo>() {
            @Override
            public LocInfo parsePartialFrom(CodedInputStream input,
                                            ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new LocInfo(input, extensionRegistry);
            }
        };

        private byte memoizedIsInitialized = -1;

        private volatile Object mcc;

        private volatile Object mnc;

        private volatile Object lac;

        private volatile Object cid;

        private volatile Object imei;

        private float latitude;

        private float longitude;

        private volatile Object pcba;

        @Override
        protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return newBuilder(parent);
        }

        private LocInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private LocInfo() {
            mcc = "";
            mnc = "";
            lac = "";
            cid = "";
            imei = "";
            latitude = 0F;
            longitude = 0F;
            pcba = "";
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Parses a message from the given stream.
         */
        private LocInfo(CodedInputStream parserInput, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            try {
                boolean done = false;
                while (!done) {
                    int tag = parserInput.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parserInput.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            mcc = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 18: {
                            mnc = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 26: {
                            lac = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 34: {
                            cid = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 42: {
                            imei = parserInput.readStringRequireUtf8();
                            break;
                        }
                        case 53: {
                            latitude = parserInput.readFloat();
                            break;
                        }
                        case 61: {
                            longitude = parserInput.readFloat();
                            break;
                        }
                        case 66: {
                            pcba = parserInput.readStringRequireUtf8();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return WeatherProto.locInfoDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return WeatherProto.locInfoFieldAccessorTable.ensureFieldAccessorsInitialized(
                    LocInfo.class, LocInfo.LocInfoBuilder.class);
        }

        /**
         * <pre>
         * mobile country code
         * </pre>
         * <p>
         * <code>optional string mcc = 1;</code>
         */
        public String getMcc() {
            Object ref = mcc;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String value = byteString.toStringUtf8();
                mcc = value;
                return value;
            }
        }

        /**
         * <pre>
         * mobile country code
         * </pre>
         * <p>
         * <code>optional string mcc = 1;</code>
         */
        public ByteString getMccBytes() {
            Object ref = mcc;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                mcc = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         *  Mobile Network Code
         * </pre>
         * <p>
         * <code>optional string mnc = 2;</code>
         */
        public String getMnc() {
            Object ref = mnc;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String value = byteString.toStringUtf8();
                mnc = value;
                return value;
            }
        }

        /**
         * <pre>
         *  Mobile Network Code
         * </pre>
         * <p>
         * <code>optional string mnc = 2;</code>
         */
        public ByteString getMncBytes() {
            Object ref = mnc;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                mnc = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * Location Area Code
         * </pre>
         * <p>
         * <code>optional string lac = 3;</code>
         */
        public String getLac() {
            Object ref = lac;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String value = byteString.toStringUtf8();
                lac = value;
                return value;
            }
        }

        /**
         * <pre>
         * Location Area Code
         * </pre>
         * <p>
         * <code>optional string lac = 3;</code>
         */
        public ByteString getLacBytes() {
            Object ref = lac;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                lac = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * cell id
         * </pre>
         * <p>
         * <code>optional string cid = 4;</code>
         */
        public String getCid() {
            Object ref = cid;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String stringValue = byteString.toStringUtf8();
                cid = stringValue;
                return stringValue;
            }
        }

        /**
         * <pre>
         * cell id
         * </pre>
         * <p>
         * <code>optional string cid = 4;</code>
         */
        public ByteString getCidBytes() {
            Object ref = cid;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                cid = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * imei
         * </pre>
         * <p>
         * <code>optional string imei = 5;</code>
         */
        public String getImei() {
            Object ref = imei;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String stringValue = byteString.toStringUtf8();
                imei = stringValue;
                return stringValue;
            }
        }

        /**
         * <pre>
         * imei
         * </pre>
         * <p>
         * <code>optional string imei = 5;</code>
         */
        public ByteString getImeiBytes() {
            Object ref = imei;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                imei = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * latitude
         * </pre>
         * <p>
         * <code>optional float lat = 6;</code>
         */
        public float getLatitude() {
            return latitude;
        }

        /**
         * <pre>
         * longitude
         * </pre>
         * <p>
         * <code>optional float long = 7;</code>
         */
        public float getLongitude() {
            return longitude;
        }

        /**
         * <pre>
         * pcba
         * </pre>
         * <p>
         * <code>optional string pcba = 8;</code>
         */
        public String getPcba() {
            Object ref = pcba;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bytes = (ByteString) ref;
                String stringValue = bytes.toStringUtf8();
                pcba = stringValue;
                return stringValue;
            }
        }

        /**
         * <pre>
         * pcba
         * </pre>
         * <p>
         * <code>optional string pcba = 8;</code>
         */
        public ByteString getPcbaBytes() {
            Object ref = pcba;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) ref);
                pcba = bytes;
                return bytes;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public final boolean isInitialized() {
            byte byteValue = memoizedIsInitialized;
            if (byteValue == 1) {
                return true;
            }
            if (byteValue == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getMccBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, mcc);
            }
            if (!getMncBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, mnc);
            }
            if (!getLacBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, lac);
            }
            if (!getCidBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 4, cid);
            }
            if (!getImeiBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 5, imei);
            }
            if (latitude != 0) {
                output.writeFloat(6, latitude);
            }
            if (longitude != 0) {
                output.writeFloat(7, longitude);
            }
            if (!getPcbaBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 8, pcba);
            }
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;
            size = 0;
            if (!getMccBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, mcc);
            }
            if (!getMncBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(2, mnc);
            }
            if (!getLacBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, lac);
            }
            if (!getCidBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(4, cid);
            }
            if (!getImeiBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(5, imei);
            }
            if (latitude != 0) {
                size += CodedOutputStream.computeFloatSize(6, latitude);
            }
            if (longitude != 0) {
                size += CodedOutputStream.computeFloatSize(7, longitude);
            }
            if (!getPcbaBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(8, pcba);
            }
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof LocInfo)) {
                return super.equals(obj);
            }
            LocInfo other = (LocInfo) obj;
            boolean result = true;
            result = result && getMcc().equals(other.getMcc());
            result = result && getMnc().equals(other.getMnc());
            result = result && getLac().equals(other.getLac());
            result = result && getCid().equals(other.getCid());
            result = result && getImei().equals(other.getImei());
            result = result && (Float.floatToIntBits(getLatitude()) == Float.floatToIntBits(other.getLatitude()));
            result = result && (Float.floatToIntBits(getLongitude()) == Float.floatToIntBits(other.getLongitude()));
            result = result && getPcba().equals(other.getPcba());
            return result;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 779;
            hash = hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + getMcc().hashCode();
            hash = 37 * hash + 2;
            hash = 53 * hash + getMnc().hashCode();
            hash = 37 * hash + 3;
            hash = 53 * hash + getLac().hashCode();
            hash = 37 * hash + 4;
            hash = 53 * hash + getCid().hashCode();
            hash = 37 * hash + 5;
            hash = 53 * hash + getImei().hashCode();
            hash = 37 * hash + 6;
            hash = 53 * hash + Float.floatToIntBits(getLatitude());
            hash = 37 * hash + 7;
            hash = 53 * hash + Float.floatToIntBits(getLongitude());
            hash = 37 * hash + 8;
            hash = 53 * hash + getPcba().hashCode();
            hash = 29 * hash + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        public LocInfo.LocInfoBuilder newBuilderForType() {
            return newBuilder();
        }

        /**
         * new builder for type
         */
        public static LocInfo.LocInfoBuilder newBuilder() {
            return defaultInstance.toBuilder();
        }

        /**
         * new builder merged from the given prototype
         */
        public static LocInfo.LocInfoBuilder newBuilder(LocInfo prototype) {
            return defaultInstance.toBuilder().mergeFromLocInfo(prototype);
        }

        @Override
        public LocInfo.LocInfoBuilder toBuilder() {
            return this == defaultInstance ? new LocInfo.LocInfoBuilder() : new LocInfo.LocInfoBuilder().mergeFromLocInfo(this);
        }

        protected LocInfo.LocInfoBuilder newBuilder(final GeneratedMessageV3.BuilderParent parent) {
            return new LocInfo.LocInfoBuilder(parent);
        }

        public static LocInfo getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * get parser instance
         */
        public static Parser<LocInfo> parser() {
            return LocInfo.parser;
        }

        @Override
        public Parser<LocInfo> getParserForType() {
            return parser;
        }

        @Override
        public LocInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * <pre>
         *  location info builder
         * </pre>
         * <p>
         * Protobuf type {@code com.coloros.weather.service.logic.location.LocInfo}
         */
        public static final class LocInfoBuilder extends GeneratedMessageV3.Builder<LocInfo.LocInfoBuilder> implements LocInfoOrBuilder {
            private Object mcc = "";

            private Object mnc = "";

            private Object lac = "";

            private Object cid = "";

            private Object imei = "";

            private float latitude;

            private float longitude;

            private Object pcba = "";

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return WeatherProto.locInfoFieldAccessorTable.ensureFieldAccessorsInitialized(
                        LocInfo.class, LocInfo.LocInfoBuilder.class);
            }

            private LocInfoBuilder() {
                initFieldBuilders();
            }

            private LocInfoBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                initFieldBuilders();
            }

            private void initFieldBuilders() {
                if (LocInfo.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public LocInfoBuilder clear() {
                super.clear();
                mcc = "";
                mnc = "";
                lac = "";
                cid = "";
                imei = "";
                latitude = 0F;
                longitude = 0F;
                pcba = "";
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return WeatherProto.locInfoDescriptor;
            }

            @Override
            public LocInfo getDefaultInstanceForType() {
                return LocInfo.getDefaultInstance();
            }

            @Override
            public LocInfo build() {
                LocInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public LocInfo buildPartial() {
                LocInfo result = new LocInfo(this);
                result.mcc = mcc;
                result.mnc = mnc;
                result.lac = lac;
                result.cid = cid;
                result.imei = imei;
                result.latitude = latitude;
                result.longitude = longitude;
                result.pcba = pcba;
                onBuilt();
                return result;
            }

            @Override
            public LocInfoBuilder clone() {
                return (LocInfoBuilder) super.clone();
            }

            @Override
            public LocInfoBuilder setField(final Descriptors.FieldDescriptor field, final Object value) {
                return (LocInfoBuilder) super.setField(field, value);
            }

            @Override
            public LocInfoBuilder clearField(final Descriptors.FieldDescriptor field) {
                return (LocInfoBuilder) super.clearField(field);
            }

            @Override
            public LocInfoBuilder clearOneof(final Descriptors.OneofDescriptor oneof) {
                return (LocInfoBuilder) super.clearOneof(oneof);
            }

            @Override
            public LocInfoBuilder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
                return (LocInfoBuilder) super.setRepeatedField(field, index, value);
            }

            @Override
            public LocInfoBuilder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
                return (LocInfoBuilder) super.addRepeatedField(field, value);
            }

            @Override
            public LocInfoBuilder mergeFrom(final Message other) {
                if (other instanceof LocInfo) {
                    return mergeFromLocInfo((LocInfo) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * merge from locinfo
             */
            public LocInfo.LocInfoBuilder mergeFromLocInfo(LocInfo other) {
                if (other == LocInfo.getDefaultInstance()) {
                    return this;
                }
                if (!other.getMcc().isEmpty()) {
                    mcc = other.mcc;
                    onChanged();
                }
                if (!other.getMnc().isEmpty()) {
                    mnc = other.mnc;
                    onChanged();
                }
                if (!other.getLac().isEmpty()) {
                    lac = other.lac;
                    onChanged();
                }
                if (!other.getCid().isEmpty()) {
                    cid = other.cid;
                    onChanged();
                }
                if (!other.getImei().isEmpty()) {
                    imei = other.imei;
                    onChanged();
                }
                if (other.getLatitude() != 0) {
                    setLatitude(other.getLatitude());
                }
                if (other.getLongitude() != 0) {
                    setLongitude(other.getLongitude());
                }
                if (!other.getPcba().isEmpty()) {
                    pcba = other.pcba;
                    onChanged();
                }
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public LocInfo.LocInfoBuilder mergeFrom(final CodedInputStream parserInput, final ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                LocInfo parsedMessage = null;
                try {
                    parsedMessage = LocInfo.parser.parsePartialFrom(parserInput, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (LocInfo) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromLocInfo(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * mobile country code
             */
            public LocInfo.LocInfoBuilder setMcc(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                mcc = value;
                onChanged();
                return this;
            }

            /**
             * mobile network code
             */
            public LocInfo.LocInfoBuilder setMnc(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                mnc = value;
                onChanged();
                return this;
            }

            /**
             * location area code
             */
            public LocInfo.LocInfoBuilder setLac(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                lac = value;
                onChanged();
                return this;
            }

            /**
             * cell id
             */
            public LocInfo.LocInfoBuilder setCid(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                cid = value;
                onChanged();
                return this;
            }

            /**
             * imei
             */
            public LocInfo.LocInfoBuilder setImei(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                imei = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             * latitude
             * </pre>
             * <p>
             * <code>optional float lat = 6;</code>
             */
            public LocInfo.LocInfoBuilder setLatitude(final float value) {
                latitude = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             * longitude
             * </pre>
             * <p>
             * <code>optional float long = 7;</code>
             */
            public LocInfo.LocInfoBuilder setLongitude(final float value) {
                longitude = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             * pcba
             * </pre>
             * <p>
             * <code>optional string pcba = 8;</code>
             */
            public LocInfo.LocInfoBuilder setPcba(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pcba = value;
                onChanged();
                return this;
            }

            @Override
            public final LocInfo.LocInfoBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
                return this;
            }

            @Override
            public final LocInfo.LocInfoBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return this;
            }

        }
    }

    /**
     * <pre>
     * user info
     * </pre>
     * <p>
     * Protobuf type {@code com.coloros.weather.service.logic.location.UserInfo}
     */
    public static final class UserInfo extends GeneratedMessageV3 implements UserInfoOrBuilder {
        private static final UserInfo defaultInstance = new UserInfo();

        private static final Parser<UserInfo> parser = new AbstractParser<UserInfo>() {
            @Override
            public UserInfo parsePartialFrom(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new UserInfo(input, extensionRegistry);
            }
        };

        private byte memoizedIsInitialized = -1;

        private AddrInfo addrInfo;

        private LocInfo gps;

        @Override
        protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return newBuilder(parent);
        }

        private UserInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private UserInfo() {
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Parses a message from the given stream.
         */
        private UserInfo(CodedInputStream parserInput, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            try {
                boolean done = false;
                while (!done) {
                    int tag = parserInput.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parserInput.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            AddrInfo.AddrInfoBuilder subBuilder = null;
                            if (addrInfo != null) {
                                subBuilder = addrInfo.toBuilder();
                            }
                            addrInfo = parserInput.readMessage(AddrInfo.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFromAddrInfo(addrInfo);
                                addrInfo = subBuilder.buildPartial();
                            }
                            break;
                        }
                        case 18: {
                            LocInfo.LocInfoBuilder subBuilder = null;
                            if (gps != null) {
                                subBuilder = gps.toBuilder();
                            }
                            gps = parserInput.readMessage(LocInfo.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFromLocInfo(gps);
                                gps = subBuilder.buildPartial();
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return WeatherProto.userInfoDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return WeatherProto.userInfoFieldAccessorTable.ensureFieldAccessorsInitialized(
                    UserInfo.class, UserInfo.UserInfoBuilder.class);
        }

        /**
         * <pre>
         * address info
         * </pre>
         * <p>
         * <code>optional .com.coloros.weather.service.logic.location.AddrInfo addrInfo = 1;</code>
         */
        public boolean hasAddrInfo() {
            return addrInfo != null;
        }

        /**
         * <pre>
         * address info
         * </pre>
         * <p>
         * <code>optional .com.coloros.weather.service.logic.location.AddrInfo addrInfo = 1;</code>
         */
        public AddrInfo getAddrInfo() {
            return addrInfo == null ? AddrInfo.getDefaultInstance() : addrInfo;
        }

        /**
         * <pre>
         * gps info
         * </pre>
         * <p>
         * <code>optional .com.coloros.weather.service.logic.location.LocInfo gps = 2;</code>
         */
        public boolean hasGps() {
            return gps != null;
        }

        /**
         * <pre>
         * gps info
         * </pre>
         * <p>
         * <code>optional .com.coloros.weather.service.logic.location.LocInfo gps = 2;</code>
         */
        public LocInfo getGps() {
            return gps == null ? LocInfo.getDefaultInstance() : gps;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (addrInfo != null) {
                output.writeMessage(1, getAddrInfo());
            }
            if (gps != null) {
                output.writeMessage(2, getGps());
            }
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;
            size = 0;
            if (addrInfo != null) {
                size += CodedOutputStream.computeMessageSize(1, getAddrInfo());
            }
            if (gps != null) {
                size += CodedOutputStream.computeMessageSize(2, getGps());
            }
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof UserInfo)) {
                return super.equals(obj);
            }
            UserInfo other = (UserInfo) obj;
            boolean result = true;
            result = result && (hasAddrInfo() == other.hasAddrInfo());
            if (hasAddrInfo()) {
                result = result && getAddrInfo().equals(other.getAddrInfo());
            }
            result = result && (hasGps() == other.hasGps());
            if (hasGps()) {
                result = result && getGps().equals(other.getGps());
            }
            return result;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 779;
            hash = hash + getDescriptor().hashCode();
            if (hasAddrInfo()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + getAddrInfo().hashCode();
            }
            if (hasGps()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + getGps().hashCode();
            }
            hash = 29 * hash + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        public UserInfoBuilder newBuilderForType() {
            return newBuilder();
        }

        /**
         * new builder for type
         */
        public static UserInfoBuilder newBuilder() {
            return defaultInstance.toBuilder();
        }

        @Override
        public UserInfoBuilder toBuilder() {
            return this == defaultInstance ? new UserInfoBuilder() : new UserInfoBuilder()
                    .mergeFromUserInfo(this);
        }

        protected UserInfoBuilder newBuilder(final GeneratedMessageV3.BuilderParent parent) {
            return new UserInfoBuilder(parent);
        }

        public static UserInfo getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public Parser<UserInfo> getParserForType() {
            return parser;
        }

        @Override
        public UserInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * <pre>
         * user info builder
         * </pre>
         * <p>
         * Protobuf type {@code com.coloros.weather.service.logic.location.UserInfo}
         */
        public static final class UserInfoBuilder extends GeneratedMessageV3.Builder<UserInfoBuilder> implements UserInfoOrBuilder {
            private AddrInfo addrInfo = null;

            private SingleFieldBuilderV3<AddrInfo, AddrInfo.AddrInfoBuilder, AddrInfoOrBuilder> addrInfoBuilder;

            private LocInfo gps = null;

            private SingleFieldBuilderV3<LocInfo, LocInfo.LocInfoBuilder, LocInfoOrBuilder> gpsBuilder;

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return WeatherProto.userInfoFieldAccessorTable.ensureFieldAccessorsInitialized(
                        UserInfo.class, UserInfo.UserInfoBuilder.class);
            }

            private UserInfoBuilder() {
                initFieldBuilders();
            }

            private UserInfoBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                initFieldBuilders();
            }

            private void initFieldBuilders() {
                if (UserInfo.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public UserInfoBuilder clear() {
                super.clear();
                if (addrInfoBuilder == null) {
                    addrInfo = null;
                } else {
                    addrInfo = null;
                    addrInfoBuilder = null;
                }
                if (gpsBuilder == null) {
                    gps = null;
                } else {
                    gps = null;
                    gpsBuilder = null;
                }
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return WeatherProto.userInfoDescriptor;
            }

            @Override
            public UserInfo getDefaultInstanceForType() {
                return UserInfo.getDefaultInstance();
            }

            @Override
            public UserInfo build() {
                UserInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public UserInfo buildPartial() {
                UserInfo result = new UserInfo(this);
                if (addrInfoBuilder == null) {
                    result.addrInfo = addrInfo;
                } else {
                    result.addrInfo = addrInfoBuilder.build();
                }
                if (gpsBuilder == null) {
                    result.gps = gps;
                } else {
                    result.gps = gpsBuilder.build();
                }
                onBuilt();
                return result;
            }

            @Override
            public UserInfoBuilder clone() {
                return (UserInfoBuilder) super.clone();
            }

            @Override
            public UserInfoBuilder setField(final Descriptors.FieldDescriptor field,
                                            final Object value) {
                return (UserInfoBuilder) super.setField(field, value);
            }

            @Override
            public UserInfoBuilder clearField(final Descriptors.FieldDescriptor field) {
                return (UserInfoBuilder) super.clearField(field);
            }

            @Override
            public UserInfoBuilder clearOneof(final Descriptors.OneofDescriptor oneof) {
                return (UserInfoBuilder) super.clearOneof(oneof);
            }

            @Override
            public UserInfoBuilder setRepeatedField(final Descriptors.FieldDescriptor field,
                                                    final int index, final Object value) {
                return (UserInfoBuilder) super.setRepeatedField(field, index, value);
            }

            @Override
            public UserInfoBuilder addRepeatedField(final Descriptors.FieldDescriptor field,
                                                    final Object value) {
                return (UserInfoBuilder) super.addRepeatedField(field, value);
            }

            @Override
            public UserInfoBuilder mergeFrom(final Message other) {
                if (other instanceof UserInfo) {
                    return mergeFromUserInfo((UserInfo) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * merge from userinfo
             */
            public UserInfoBuilder mergeFromUserInfo(UserInfo other) {
                if (other == UserInfo.getDefaultInstance()) {
                    return this;
                }
                if (other.hasAddrInfo()) {
                    mergeAddrInfo(other.getAddrInfo());
                }
                if (other.hasGps()) {
                    mergeGps(other.getGps());
                }
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public UserInfoBuilder mergeFrom(final CodedInputStream parserInput,
                                             final ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                UserInfo parsedMessage = null;
                try {
                    parsedMessage = UserInfo.parser.parsePartialFrom(parserInput, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (UserInfo) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromUserInfo(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * <pre>
             * address info
             * </pre>
             * <p>
             * <code>optional .com.coloros.weather.service.logic.location.AddrInfo addrInfo = 1;</code>
             */
            public UserInfoBuilder setAddrInfo(final AddrInfo value) {
                if (addrInfoBuilder == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    addrInfo = value;
                    onChanged();
                } else {
                    addrInfoBuilder.setMessage(value);
                }
                return this;
            }

            /**
             * <pre>
             * merge address info
             * </pre>
             * <p>
             * <code>optional .com.coloros.weather.service.logic.location.AddrInfo addrInfo = 1;</code>
             */
            public UserInfoBuilder mergeAddrInfo(final AddrInfo other) {
                if (addrInfoBuilder == null) {
                    if (addrInfo != null) {
                        addrInfo = AddrInfo.newBuilder(addrInfo).mergeFromAddrInfo(other).buildPartial();
                    } else {
                        addrInfo = other;
                    }
                    onChanged();
                } else {
                    addrInfoBuilder.mergeFrom(other);
                }
                return this;
            }

            /**
             * <pre>
             * gps info
             * </pre>
             * <p>
             * <code>optional .com.coloros.weather.service.logic.location.LocInfo gps = 2;</code>
             */
            public UserInfoBuilder setGps(final LocInfo value) {
                if (gpsBuilder == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    gps = value;
                    onChanged();
                } else {
                    gpsBuilder.setMessage(value);
                }
                return this;
            }

            /**
             * <pre>
             * merge gps info
             * </pre>
             * <p>
             * <code>optional .com.coloros.weather.service.logic.location.LocInfo gps = 2;</code>
             */
            public UserInfoBuilder mergeGps(final LocInfo other) {
                if (gpsBuilder == null) {
                    if (gps != null) {
                        gps = LocInfo.newBuilder(gps).mergeFromLocInfo(other).buildPartial();
                    } else {
                        gps = other;
                    }
                    onChanged();
                } else {
                    gpsBuilder.mergeFrom(other);
                }
                return this;
            }

            @Override
            public final UserInfoBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
                return this;
            }

            @Override
            public final UserInfoBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return this;
            }
        }
    }
}
