package com.brimemex.updatemanager;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020062;
	}
	
	public static final class id {
		public static final int webview = 0x7f0a002b;
	}
	
	public static final class layout {
		public static final int webview_activity = 0x7f03001d;
	}
	
	public static final class string {
		public static final int app_name = 0x7f050000;
    }
	
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
 
        public static final int AppTheme = 0x7f060001;
    }
	
}
