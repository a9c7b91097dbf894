package com.evdator.FloatLabelLayout;

public final class R {
	public static final class attr {
		public static final int floatLabelTextAppearance = 0x7f01005b;
		public static final int floatLabelSidePadding = 0x7f01005c;
	}
	public static final class drawable {
		/** Application icon */
		public static final int ic_launcher = 0x7f020075;
	}
	public static final class string {

		/** Name of the application */
		public static final int app_name = 0x7f0c001a;
	}

	public static final class styleable {
		
		public static final int FloatLabelLayout_floatLabelTextAppearance = 0;
		
		public static final int FloatLabelLayout_floatLabelSidePadding = 1;
		/**
		 * Attributes that can be used with a FloatLabelLayout.
		 * 
		 * <p>
		 * Includes the following attributes:
		 * <table class="matrix">
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #FloatLabelLayout_floatLabelTextAppearance com.evdator.FloatLabelLayout:floatLabelTextAppearance}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #FloatLabelLayout_floatLabelSidePadding com.evdator.FloatLabelLayout:floatLabelSidePadding}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #FloatLabelLayout_floatLabelTextAppearance
		 * @see #FloatLabelLayout_floatLabelSidePadding
		 */
		public static final int[] FloatLabelLayout = { 0x7f01005b, 0x7f01005c };
	};

}
