package com.syvania.core.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.i_2;
import com.google.protobuf.n;
import com.google.protobuf.p;

import java.io.IOException;

/**
 * A protobuf lite message: strings in fields 1, 2, 4 and 7–11, int64 values in fields 3, 5 and 6,
 * an int32 status in field 12, and repeated Note items in field 13.
 */
public final class DeviceInfo extends
        i_2<
                DeviceInfo, DeviceInfo.DeviceInfoBuilder> implements
        n {
  private DeviceInfo() {
    name_ = "";
    version_ = "";
    type_ = "";
    host_ = "";
    path_ = "";
    method_ = "";
    agent_ = "";
    referrer_ = "";
    // items_ starts as the shared empty list. It is copied to a mutable list before the first add.
    items_ = i_2.j();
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

  private com.google.protobuf.j.a<Note> items_;

  public static DeviceInfo parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return i_2.t(DEFAULT_INSTANCE, data);
  }

  @Override protected final Object i(
      i_3 method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new DeviceInfo();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the items list, so adding to it later fails.
        items_.j();
        return null;
      }
      case NEW_BUILDER: {
        return new DeviceInfo.DeviceInfoBuilder();
      }
      case VISIT: {
        i_2.j visitor =
            (i_2.j) arg0;
        DeviceInfo other = (DeviceInfo) arg1;
        name_ = visitor.e(
            !name_.isEmpty(), name_,
            !other.name_.isEmpty(), other.name_);
        version_ = visitor.e(
            !version_.isEmpty(), version_,
            !other.version_.isEmpty(), other.version_);
        // Numeric fields treat 0 as unset. A merge overwrites a value only when the other
        // message's value is non-zero.
        startTime_ = visitor.i(startTime_ != 0L, startTime_,
            other.startTime_ != 0L, other.startTime_);
        type_ = visitor.e(
            !type_.isEmpty(), type_,
            !other.type_.isEmpty(), other.type_);
        duration_ = visitor.i(duration_ != 0L, duration_,
            other.duration_ != 0L, other.duration_);
        endTime_ = visitor.i(endTime_ != 0L, endTime_,
            other.endTime_ != 0L, other.endTime_);
        host_ = visitor.e(
            !host_.isEmpty(), host_,
            !other.host_.isEmpty(), other.host_);
        path_ = visitor.e(
            !path_.isEmpty(), path_,
            !other.path_.isEmpty(), other.path_);
        method_ = visitor.e(
            !method_.isEmpty(), method_,
            !other.method_.isEmpty(), other.method_);
        agent_ = visitor.e(
            !agent_.isEmpty(), agent_,
            !other.agent_.isEmpty(), other.agent_);
        referrer_ = visitor.e(
            !referrer_.isEmpty(), referrer_,
            !other.referrer_.isEmpty(), other.referrer_);
        status_ = visitor.c(status_ != 0, status_,
            other.status_ != 0, other.status_);
        // Repeated items are combined by the visitor, not replaced field by field.
        items_= visitor.f(items_, other.items_);
        // The presence bits are OR-ed only for the merge visitor.
        if (visitor == i_2.h_2.a) {
          bitField0 |= other.bitField0;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.e_2 input =
            (com.google.protobuf.e_2) arg0;
        com.google.protobuf.g_2 extensionRegistry =
            (com.google.protobuf.g_2) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.z();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!input.C(tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                java.lang.String s = input.y();

                name_ = s;
                break;
              }
              case 18: {
                java.lang.String s = input.y();

                version_ = s;
                break;
              }
              // Tag 24 is field 3 with wire type 0 (varint): (3 << 3) | 0. Tags 40 and 48 are
              // fields 5 and 6 in the same way.
              case 24: {

                startTime_ = input.o();
                break;
              }
              case 34: {
                java.lang.String s = input.y();

                type_ = s;
                break;
              }
              case 40: {

                duration_ = input.o();
                break;
              }
              case 48: {

                endTime_ = input.o();
                break;
              }
              case 58: {
                java.lang.String s = input.y();

                host_ = s;
                break;
              }
              case 66: {
                java.lang.String s = input.y();

                path_ = s;
                break;
              }
              case 74: {
                java.lang.String s = input.y();

                method_ = s;
                break;
              }
              case 82: {
                java.lang.String s = input.y();

                agent_ = s;
                break;
              }
              case 90: {
                java.lang.String s = input.y();

                referrer_ = s;
                break;
              }
              // Tag 96 is field 12 as a varint: (12 << 3) | 0.
              case 96: {
                int value = input.k();
                status_ = value;
                break;
              }
              // Tag 106 is field 13, length-delimited: (13 << 3) | 2. Each occurrence appends one
              // Note.
              case 106: {
                // The list may be the immutable shared empty list or a frozen one, so it is copied
                // to a mutable list before appending.
                if (!items_.m()) {
                  items_ =
                      i_2.q(items_);
                }
                items_.add(
                        input.p(Note.parser(), extensionRegistry));
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors are wrapped with this partial message attached, so a caller can see
            // what was read.
            throw new RuntimeException(e.h(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).h(this));
          }
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on a volatile field creates the parser exactly once across
        // threads.
        if (PARSER == null) {
          synchronized (DeviceInfo.class) {
            if (PARSER == null) {
              PARSER = new c_2<
                  DeviceInfo>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  private static final DeviceInfo DEFAULT_INSTANCE;
  static {
    DeviceInfo defaultInstance = new DeviceInfo();
    // The default instance is made immutable before it is shared.
    defaultInstance.p();
    DEFAULT_INSTANCE = defaultInstance;
  }

  private static volatile p<DeviceInfo> PARSER;

  public static final class DeviceInfoBuilder extends
          i_2.b_2<
              DeviceInfo, DeviceInfoBuilder> implements
          n {
    private DeviceInfoBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }

}
