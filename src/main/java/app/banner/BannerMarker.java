/*
 * Declares an empty interface that adds no methods to implementers.
 */
package app.banner;

public interface BannerMarker {
}
