// Stand-in for the Zoom SDK's us.zoom.Constants: marker interface that activities implement.
package us.zoom;

public interface Constants {
}
