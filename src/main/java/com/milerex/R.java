package com.milerex;

public final class R 
{
	public static final class attr {
	}

	public static final class drawable {
		public static final int icon = 2130837504;
	}

	public static final class id {
		public static final int getcode = 2131034117;
		public static final int layout = 2131034112;
		public static final int nextpage = 2131034116;
		public static final int passlayout = 2131034114;
		public static final int passwordedit = 2131034115;
		public static final int usernameedit = 2131034113;
	}

	public static final class layout {
		public static final int main = 2130903040;
		public static final int main1 = 2130903041;
	}

	public static final class string {
		public static final int app_name = 2130968578;
		public static final int password = 2130968577;
		public static final int username = 2130968576;
	}
}
