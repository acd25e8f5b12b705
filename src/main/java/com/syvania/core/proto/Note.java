/*
 * Protocol-buffer lite message with a single string field 1, read and written under tag 10;
 * DeviceInfo parses each of its repeated field-13 entries through parser(). It uses the same
 * skip-if-empty write, cached size and tag-loop parse as DeviceInfo.
 */
package com.syvania.core.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Note extends
        GeneratedMessageLite<Note, Note.NoteBuilder> implements
        MessageLiteOrBuilder {
  private Note() {
    text_ = "";
  }

  private String text_;

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // An empty text writes nothing, so a default Note serializes to zero bytes.
    if (!text_.isEmpty()) {
      output.writeString(1, text_);
    }
  }

  @Override
  public int getSerializedSize() {
    // -1 marks a size not yet computed; a cached value is reused, so text must not change after
    // the first call.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!text_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(1, text_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Note();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Nothing to freeze, because the only field is an immutable String.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new NoteBuilder();
      }
      case VISIT: {
        Visitor visitor =
            (Visitor) arg0;
        Note other = (Note) arg1;
        // During a merge, a non-empty text in other replaces this one, while an empty one leaves
        // it as is.
        text_ = visitor.visitString(
                !text_.isEmpty(), text_,
                !other.text_.isEmpty(), other.text_);
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
                (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                (com.google.protobuf.ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // The loop ends on tag 0 or when skipField returns false, and unknown tags are
            // skipped; when read as a DeviceInfo entry, the input is limited to that entry's
            // length, so tag 0 marks the entry's end.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                java.lang.String s = input.readStringRequireUtf8();

                text_ = s;
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Wrapped in RuntimeException because dynamicMethod declares no checked exceptions;
            // the partly read Note is attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                    new InvalidProtocolBufferException(
                            e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // Reached by fall-through once the MERGE_FROM_STREAM loop ends.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked lazy creation of the single parser, with volatile PARSER publishing it to
        // other threads.
        if (PARSER == null) {
          synchronized (Note.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<
                      Note>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  private static final Note DEFAULT_INSTANCE;
  static {
    Note defaultInstance = new Note();
    defaultInstance.makeImmutable();
    DEFAULT_INSTANCE = defaultInstance;
  }

  private static volatile Parser<Note> PARSER;

  /**
   * Gets the parser through GET_PARSER on DEFAULT_INSTANCE, creating it on first use.
   */
  public static Parser<Note> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public static final class NoteBuilder extends
          GeneratedMessageLite.Builder<
                  Note, NoteBuilder> implements
          MessageLiteOrBuilder {
    private NoteBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }

}
