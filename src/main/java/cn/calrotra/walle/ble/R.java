package cn.calrotra.walle.ble;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int walle_ble_bind_device = 2131558800;
		public static final int walle_ble_ble_not_supported = 2131558801;
		public static final int walle_ble_location_warn = 2131558802;
		public static final int walle_ble_need_location = 2131558803;
		public static final int walle_ble_scan = 2131558804;
		public static final int walle_ble_stop = 2131558805;
		public static final int walle_ble_unknown_device = 2131558806;

		private string() {
		}
	}

	public static final class mipmap {
		public static final int walle_ble_ic_title_bar_back = 2131493002;

		private mipmap() {
		}
	}

	public static final class layout {
		public static final int walle_ble_activity_scan_ble = 2131361933;
		public static final int walle_ble_item_scan_ble = 2131361934;

		private layout() {
		}
	}

	public static final class id {
		public static final int btn_option = 2131230767;
		public static final int ib_back = 2131230850;
		public static final int lv_content = 2131230906;
		public static final int pb_load = 2131230934;
		public static final int tv_mac_address = 2131231064;
		public static final int tv_name = 2131231068;
		public static final int tv_rssi = 2131231081;
		public static final int tv_title = 2131231102;

		private id() {
		}
	}

	public static final class drawable {
		public static final int walle_ble_bg_click = 2131165321;

		private drawable() {
		}
	}

	public static final class color {
		public static final int colorAccent = 2131034153;
		public static final int colorPrimary = 2131034154;
		public static final int colorPrimaryDark = 2131034155;
		public static final int wall_ble_bg_click_pressed = 2131034228;

		private color() {
		}
	}
}
