package com.syvania.core.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.i_2;
import com.google.protobuf.n;
import com.google.protobuf.p;

import java.io.IOException;

/**
 * A protobuf lite message with one string field, text (field 1). The empty string stands for
 * "unset".
 */
public final class Note extends
        i_2<Note, Note.NoteBuilder> implements
        n {
  private Note() {
    // Protobuf lite fields are never null. Strings start out empty.
    text_ = "";
  }

  private String text_;

  /**
   * A single dispatch point that the protobuf lite runtime calls for each lifecycle operation.
   */
  @Override protected final Object i(
      i_3 method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Note();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new NoteBuilder();
      }
      case VISIT: {
        i_2.j visitor =
            (i_2.j) arg0;
        Note other = (Note) arg1;
        // During a merge, the other message's text is taken only when it is non-empty, following
        // proto3 default-value semantics.
        text_ = visitor.e(
                !text_.isEmpty(), text_,
                !other.text_.isEmpty(), other.text_);
        i_2.h_2 IGNORE = i_2.h_2.a;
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
            // A tag value of 0 marks the end of input.
            int tag = input.z();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown fields are skipped, and reading stops if skipping reports the end of a
                // group.
                if (!input.C(tag)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1 with wire type 2 (length-delimited), computed as (1 << 3) | 2.
              case 10: {
                java.lang.String s = input.y();

                text_ = s;
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors are wrapped with this partially filled message attached, so the caller
            // can inspect what was read.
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
        // Double-checked locking: PARSER is volatile, so the parser is created at most once and
        // published safely.
        if (PARSER == null) {
          synchronized (Note.class) {
            if (PARSER == null) {
              PARSER = new c_2<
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
    // The default instance is made immutable before it is shared.
    defaultInstance.p();
    DEFAULT_INSTANCE = defaultInstance;
  }

  private static volatile p<Note> PARSER;

  public static p<Note> parser() {
    return DEFAULT_INSTANCE.f();
  }

  public static final class NoteBuilder extends
          i_2.b_2<
                  Note, NoteBuilder> implements
          n {
    private NoteBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }

}
