/*
 * Protocol-buffer lite message with eight strings, three 64-bit times, a 32-bit status and a
 * repeated list of Note messages as field 13. The write, size and stream-merge paths must use the
 * same field numbers and the same skip-if-default tests, so that getSerializedSize matches the
 * bytes writeTo emits and a parse restores what was written. The library drives construction,
 * merging and freezing through dynamicMethod, and DEFAULT_INSTANCE is the empty prototype for
 * parsing and building.
 */
package com.syvania.core.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class DeviceInfo extends
        GeneratedMessageLite<
                DeviceInfo, DeviceInfo.DeviceInfoBuilder> implements
        MessageLiteOrBuilder {
  /**
   * Starts every string at empty and the list at the shared empty list, so a fresh instance has no
   * null field for the isEmpty checks below.
   */
  private DeviceInfo() {
    name_ = "";
    version_ = "";
    type_ = "";
    host_ = "";
    path_ = "";
    method_ = "";
    agent_ = "";
    referrer_ = "";
    items_ = emptyProtobufList();
  }

  private int bitField0;

  private String name_;

  public String getName() {
    return name_;
  }

  private String version_;

  public String getVersion() {
    return version_;
  }

  private long startTime_;

  public long getStartTime() {
    return startTime_;
  }

  private String type_;

  public String getType() {
    return type_;
  }

  private long duration_;

  public long getDuration() {
    return duration_;
  }

  private long endTime_;

  public long getEndTime() {
    return endTime_;
  }

  private String host_;

  private String path_;

  private String method_;

  private String agent_;

  private String referrer_;

  private int status_;

  /**
   * Repeated field 13; it starts as the shared immutable empty list and is replaced by a mutable
   * copy when the first item is parsed.
   */
  private com.google.protobuf.Internal.ProtobufList<Note> items_;

  /**
   * Fields at their default (empty string or zero) are skipped, so a fresh message writes zero
   * bytes; each Note is written as its own length-delimited field 13, in list order.
   */
  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    if (!name_.isEmpty()) output.writeString(1, name_);
    if (!version_.isEmpty()) output.writeString(2, version_);
    if (startTime_ != 0L) output.writeInt64(3, startTime_);
    if (!type_.isEmpty()) output.writeString(4, type_);
    if (duration_ != 0L) output.writeInt64(5, duration_);
    if (endTime_ != 0L) output.writeInt64(6, endTime_);
    if (!host_.isEmpty()) output.writeString(7, host_);
    if (!path_.isEmpty()) output.writeString(8, path_);
    if (!method_.isEmpty()) output.writeString(9, method_);
    if (!agent_.isEmpty()) output.writeString(10, agent_);
    if (!referrer_.isEmpty()) output.writeString(11, referrer_);
    if (status_ != 0) output.writeInt32(12, status_);
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(13, items_.get(i));
    }
  }

  @Override
  public int getSerializedSize() {
    // The base class starts memoizedSerializedSize at -1, and any other value is a cached result,
    // so fields must not change after the first call.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!name_.isEmpty()) size += CodedOutputStream.computeStringSize(1, name_);
    if (!version_.isEmpty()) size += CodedOutputStream.computeStringSize(2, version_);
    if (startTime_ != 0L) size += CodedOutputStream.computeInt64Size(3, startTime_);
    if (!type_.isEmpty()) size += CodedOutputStream.computeStringSize(4, type_);
    if (duration_ != 0L) size += CodedOutputStream.computeInt64Size(5, duration_);
    if (endTime_ != 0L) size += CodedOutputStream.computeInt64Size(6, endTime_);
    if (!host_.isEmpty()) size += CodedOutputStream.computeStringSize(7, host_);
    if (!path_.isEmpty()) size += CodedOutputStream.computeStringSize(8, path_);
    if (!method_.isEmpty()) size += CodedOutputStream.computeStringSize(9, method_);
    if (!agent_.isEmpty()) size += CodedOutputStream.computeStringSize(10, agent_);
    if (!referrer_.isEmpty()) size += CodedOutputStream.computeStringSize(11, referrer_);
    if (status_ != 0) size += CodedOutputStream.computeInt32Size(12, status_);
    for (int i = 0; i < items_.size(); i++) {
      size += CodedOutputStream.computeMessageSize(13, items_.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Parses through the base class with DEFAULT_INSTANCE as prototype, which runs MERGE_FROM_STREAM
   * below on a new mutable instance; malformed bytes raise InvalidProtocolBufferException.
   */
  public static DeviceInfo parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  @Override protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    // Single entry point the lite runtime calls for creation, freezing, builders, merging, stream
    // parsing and parser lookup; any other request throws UnsupportedOperationException.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new DeviceInfo();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Only the list needs freezing because strings and longs are already immutable.
        items_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new DeviceInfo.DeviceInfoBuilder();
      }
      // Combines this message with other field by field; each visit call gets a has-value flag for
      // both sides, so during a merge an empty name in other leaves this name unchanged.
      case VISIT: {
        Visitor visitor =
            (Visitor) arg0;
        DeviceInfo other = (DeviceInfo) arg1;
        name_ = visitor.visitString(
            !name_.isEmpty(), name_,
            !other.name_.isEmpty(), other.name_);
        version_ = visitor.visitString(
            !version_.isEmpty(), version_,
            !other.version_.isEmpty(), other.version_);
        startTime_ = visitor.visitLong(startTime_ != 0L, startTime_,
            other.startTime_ != 0L, other.startTime_);
        type_ = visitor.visitString(
            !type_.isEmpty(), type_,
            !other.type_.isEmpty(), other.type_);
        duration_ = visitor.visitLong(duration_ != 0L, duration_,
            other.duration_ != 0L, other.duration_);
        endTime_ = visitor.visitLong(endTime_ != 0L, endTime_,
            other.endTime_ != 0L, other.endTime_);
        host_ = visitor.visitString(
            !host_.isEmpty(), host_,
            !other.host_.isEmpty(), other.host_);
        path_ = visitor.visitString(
            !path_.isEmpty(), path_,
            !other.path_.isEmpty(), other.path_);
        method_ = visitor.visitString(
            !method_.isEmpty(), method_,
            !other.method_.isEmpty(), other.method_);
        agent_ = visitor.visitString(
            !agent_.isEmpty(), agent_,
            !other.agent_.isEmpty(), other.agent_);
        referrer_ = visitor.visitString(
            !referrer_.isEmpty(), referrer_,
            !other.referrer_.isEmpty(), other.referrer_);
        status_ = visitor.visitInt(status_ != 0, status_,
            other.status_ != 0, other.status_);
        // During a merge, the list visitor places other's Notes after this message's own.
        items_= visitor.visitList(items_, other.items_);
        if (visitor == MergeFromVisitor.INSTANCE) {
          bitField0 |= other.bitField0;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
            (com.google.protobuf.ExtensionRegistryLite) arg1;
        boolean done = false;
        // Reads tag by tag until tag 0 marks the end of input or skipField returns false, which
        // happens on an end-group tag.
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Unknown tags are skipped rather than rejected, so input carrying extra fields
              // still parses.
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // Each tag is the field number shifted left three bits plus the wire type: 10 =
              // 1<<3|2 (string), 24 = 3<<3|0 (varint int64), 106 = 13<<3|2 (embedded Note). A
              // scalar field that appears twice keeps the last value read.
              case 10: {
                java.lang.String s = input.readStringRequireUtf8();

                name_ = s;
                break;
              }
              case 18: {
                java.lang.String s = input.readStringRequireUtf8();

                version_ = s;
                break;
              }
              case 24: {

                startTime_ = input.readInt64();
                break;
              }
              case 34: {
                java.lang.String s = input.readStringRequireUtf8();

                type_ = s;
                break;
              }
              case 40: {

                duration_ = input.readInt64();
                break;
              }
              case 48: {

                endTime_ = input.readInt64();
                break;
              }
              case 58: {
                java.lang.String s = input.readStringRequireUtf8();

                host_ = s;
                break;
              }
              case 66: {
                java.lang.String s = input.readStringRequireUtf8();

                path_ = s;
                break;
              }
              case 74: {
                java.lang.String s = input.readStringRequireUtf8();

                method_ = s;
                break;
              }
              case 82: {
                java.lang.String s = input.readStringRequireUtf8();

                agent_ = s;
                break;
              }
              case 90: {
                java.lang.String s = input.readStringRequireUtf8();

                referrer_ = s;
                break;
              }
              case 96: {
                int value = input.readInt32();
                status_ = value;
                break;
              }
              case 106: {
                // Swaps the shared immutable list for a mutable copy once, on the first Note read;
                // later items append to that copy.
                if (!items_.isModifiable()) {
                  items_ =
                      mutableCopy(items_);
                }
                items_.add(
                        input.readMessage(Note.parser(), extensionRegistry));
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so parse errors are wrapped in
            // RuntimeException with this partly filled message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            // Other I/O failures become InvalidProtocolBufferException first, so the wrapper holds
            // a single exception type.
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // MERGE_FROM_STREAM has no return of its own; after its loop it falls through to here and
      // returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Builds one parser lazily with double-checked locking; because PARSER is volatile, a
        // thread that skips the lock sees the fully built object.
        if (PARSER == null) {
          synchronized (DeviceInfo.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<
                  DeviceInfo>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Built and frozen once at class load and shared by all callers, so it must never be mutated.
   */
  private static final DeviceInfo DEFAULT_INSTANCE;
  static {
    DeviceInfo defaultInstance = new DeviceInfo();
    defaultInstance.makeImmutable();
    DEFAULT_INSTANCE = defaultInstance;
  }

  private static volatile Parser<DeviceInfo> PARSER;

  public static final class DeviceInfoBuilder extends
          GeneratedMessageLite.Builder<
              DeviceInfo, DeviceInfoBuilder> implements
          MessageLiteOrBuilder {
    private DeviceInfoBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }

}
