package obroto.com.picmephotolivetest.ptp.view;

/**
 * A view of a camera session that a SessionActivity shows.
 */
public interface SessionView {
}
