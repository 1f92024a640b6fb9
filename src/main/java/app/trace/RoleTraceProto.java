package app.trace;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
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

public abstract class RoleTraceProto {

    private static final Descriptors.Descriptor roleErrorDescriptor;
    private static final GeneratedMessageV3.FieldAccessorTable
            fieldAccessorTable;
    private static Descriptors.FileDescriptor fileDescriptor;

    static {
        // Serialized descriptor of RoleTrace.proto
        String[] descriptorData = {"\n\u000fRoleTrace.proto\u0012\u0019com.rastarevent.core.bean\u001a\u000fCommTrace.proto\"T\n\bRoleEror\u0012:\n\u000bcommon_info\u0018\u0001 \u0001(\u000b2%.com.rastarevent.core.bean.CommonInfo\u0012\f\n\u0004step\u0018\u0002 \u0001(\u0005b\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {

                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        fileDescriptor = root;
                        return null;
                    }
                };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                        CommTraceProto.getDescriptor(),
                }, assigner);
        roleErrorDescriptor =
                getFileDescriptor().getMessageTypes().get(0);
        fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                roleErrorDescriptor,
                new String[]{"CommonInfo", "Step",});
        CommTraceProto.getDescriptor();
    }

    public static Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    /**
     * Protobuf type {@code RoleEror}
     */
    public static final class RoleError extends
            GeneratedMessageV3 implements
            MessageOrBuilder {
        private static final RoleError DEFAULT_INSTANCE;
        private static final Parser
                PARSER =
                new AbstractParser() {
                    public RoleTraceProto.RoleError parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new RoleError(input, extensionRegistry);
                    }
                };

        static {
            DEFAULT_INSTANCE = new RoleError();
        }

        private byte memoizedIsInitialized = -1;
        private CommTraceProto.CommonInfo commonInfo;
        private int step;

        private RoleError(
                GeneratedMessageV3.Builder builder) {
            super(builder);
        }

        private RoleError() {
            step = 0;
        }

        private RoleError(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownFieldProto3(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            CommTraceProto.CommonInfo.Builder subBuilder = null;
                            if (commonInfo != null) {
                                subBuilder = commonInfo.toBuilder();
                            }
                            commonInfo = input.readMessage(
                                    CommTraceProto.CommonInfo.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(commonInfo);
                                commonInfo = subBuilder.buildPartial();
                            }

                            break;
                        }
                        case 16: {

                            step = input.readInt32();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static RoleErrorBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static RoleError parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return (RoleError) PARSER.parseFrom(data);
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return RoleTraceProto.roleErrorDescriptor;
        }

        public static RoleError getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public RoleErrorBuilder newBuilderForType() {
            return newBuilder();
        }

        protected RoleErrorBuilder
        newBuilderForType(
                GeneratedMessageV3.BuilderParent parent) {
            return new RoleErrorBuilder(parent);
        }

        public RoleErrorBuilder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new RoleErrorBuilder() : new RoleErrorBuilder().mergeRoleError(this);
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof RoleError)) {
                return super.equals(obj);
            }
            RoleError other = (RoleError) obj;

            boolean result = true;
            result = result && (hasCommonInfo() == other.hasCommonInfo());
            if (hasCommonInfo()) {
                result = result && getCommonInfo()
                        .equals(other.getCommonInfo());
            }
            result = result && (getStep()
                    == other.getStep());
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        public Parser getParserForType() {
            return PARSER;
        }

        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (commonInfo != null) {
                size += CodedOutputStream
                        .computeMessageSize(1, getCommonInfo());
            }
            if (step != 0) {
                size += CodedOutputStream
                        .computeInt32Size(2, step);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public RoleError getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (hasCommonInfo()) {
                hash = (37 * hash) + 1;
                hash = (53 * hash) + getCommonInfo().hashCode();
            }
            hash = (37 * hash) + 2;
            hash = (53 * hash) + getStep();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return RoleTraceProto.fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            RoleError.class, RoleErrorBuilder.class);
        }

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

        public CommTraceProto.CommonInfo getCommonInfo() {
            return commonInfo == null ? CommTraceProto.CommonInfo.getDefaultInstance()
                    : commonInfo;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (commonInfo != null) {
                output.writeMessage(1, getCommonInfo());
            }
            if (step != 0) {
                output.writeInt32(2, step);
            }
            unknownFields.writeTo(output);
        }

        public int getStep() {
            return step;
        }

        public boolean hasCommonInfo() {
            return commonInfo != null;
        }

        /**
         * Builder for protobuf type {@code RoleEror}
         */
        public static final class RoleErrorBuilder extends
                GeneratedMessageV3.Builder<RoleErrorBuilder> implements
                MessageOrBuilder {
            private int step;
            private CommTraceProto.CommonInfo commonInfo = null;
            private SingleFieldBuilderV3 commonInfoBuilder;

            private RoleErrorBuilder() {
                maybeForceBuilderInitialization();
            }

            private RoleErrorBuilder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            public RoleErrorBuilder clear() {
                super.clear();
                if (commonInfoBuilder == null) {
                    commonInfo = null;
                } else {
                    commonInfo = null;
                    commonInfoBuilder = null;
                }
                step = 0;

                return this;
            }

            public RoleErrorBuilder clearField(
                    Descriptors.FieldDescriptor field) {
                return (RoleErrorBuilder) super.clearField(field);
            }

            public RoleErrorBuilder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return (RoleErrorBuilder) super.clearOneof(oneof);
            }

            public RoleErrorBuilder clone() {
                return (RoleErrorBuilder) super.clone();
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return RoleTraceProto.roleErrorDescriptor;
            }

            public RoleError getDefaultInstanceForType() {
                return RoleError.getDefaultInstance();
            }

            public RoleError build() {
                RoleError result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder
                            .newUninitializedMessageException(result);
                }
                return result;
            }

            public RoleError buildPartial() {
                RoleError result = new RoleError(this);
                if (commonInfoBuilder == null) {
                    result.commonInfo = commonInfo;
                } else {
                    result.commonInfo = (CommTraceProto.CommonInfo) commonInfoBuilder.build();
                }
                result.step = step;
                onBuilt();
                return result;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return RoleTraceProto.fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                RoleError.class, RoleErrorBuilder.class);
            }

            public final boolean isInitialized() {
                return true;
            }

            public RoleErrorBuilder mergeCommonInfo(CommTraceProto.CommonInfo value) {
                if (commonInfoBuilder == null) {
                    if (commonInfo != null) {
                        commonInfo =
                                CommTraceProto.CommonInfo.newBuilder(commonInfo).mergeFrom(value).buildPartial();
                    } else {
                        commonInfo = value;
                    }
                    onChanged();
                } else {
                    commonInfoBuilder.mergeFrom(value);
                }

                return this;
            }

            public RoleErrorBuilder mergeFrom(Message other) {
                if (other instanceof RoleError) {
                    return mergeRoleError((RoleError) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public RoleErrorBuilder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                RoleError parsedMessage = null;
                try {
                    parsedMessage = (RoleError) RoleError.PARSER
                            .parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (RoleError) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeRoleError(parsedMessage);
                    }
                }
                return this;
            }

            public RoleErrorBuilder mergeUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (RoleErrorBuilder) super.mergeUnknownFields(unknownFields);
            }

            public RoleErrorBuilder mergeRoleError(RoleError other) {
                if (other == RoleError.getDefaultInstance()) {
                    return this;
                }
                if (other.hasCommonInfo()) {
                    mergeCommonInfo(other.getCommonInfo());
                }
                if (other.getStep() != 0) {
                    setStep(other.getStep());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public CommTraceProto.CommonInfo getCommonInfo() {
                if (commonInfoBuilder == null) {
                    return commonInfo == null ? CommTraceProto.CommonInfo.getDefaultInstance() : commonInfo;
                }
                return (CommTraceProto.CommonInfo) commonInfoBuilder.getMessage();
            }

            public RoleErrorBuilder setCommonInfo(CommTraceProto.CommonInfo value) {
                if (commonInfoBuilder == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    commonInfo = value;
                    onChanged();
                } else {
                    commonInfoBuilder.setMessage(value);
                }
                return this;
            }

            public boolean hasCommonInfo() {
                return commonInfoBuilder != null || commonInfo != null;
            }

            public RoleErrorBuilder clearCommonInfo() {
                commonInfo = null;
                commonInfoBuilder = null;
                onChanged();
                return this;
            }

            public CommTraceProto.CommonInfo.Builder getCommonInfoBuilder() {
                onChanged();
                if (commonInfoBuilder == null) {
                    commonInfoBuilder = new SingleFieldBuilderV3(getCommonInfo(), getParentForChildren(), isClean());
                    commonInfo = null;
                }
                return (CommTraceProto.CommonInfo.Builder) commonInfoBuilder.getBuilder();
            }

            public int getStep() {
                return step;
            }

            public RoleErrorBuilder clearStep() {
                step = 0;
                onChanged();
                return this;
            }

            public RoleErrorBuilder setStep(int value) {

                step = value;
                onChanged();
                return this;
            }

            public final RoleErrorBuilder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return (RoleErrorBuilder) super.setUnknownFieldsProto3(unknownFields);
            }

            public RoleErrorBuilder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (RoleErrorBuilder) super.setField(field, value);
            }

            public RoleErrorBuilder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return (RoleErrorBuilder) super.setRepeatedField(field, index, value);
            }

            public RoleErrorBuilder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (RoleErrorBuilder) super.addRepeatedField(field, value);
            }
        }

    }
}
