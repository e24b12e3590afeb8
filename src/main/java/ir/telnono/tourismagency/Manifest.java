/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a constant.
 */
package ir.telnono.tourismagency;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "ir.telnono.tourismagency.permission.C2D_MESSAGE";
	}
}
