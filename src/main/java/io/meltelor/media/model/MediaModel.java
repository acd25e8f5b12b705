/*
 * Declares an empty model type with no fields or methods of its own.
 */
package io.meltelor.media.model;

public class MediaModel {
}
