package com.DalraDor.FileEncryptor;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int blue=0x7f040004;
        public static final int gray=0x7f040003;
        public static final int other=0x7f040002;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int back01=0x7f020000;
        public static final int back02=0x7f020001;
        public static final int doc=0x7f020002;
        public static final int folder=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int listview_selected=0x7f020005;
    }
    public static final class id {
        public static final int about_us=0x7f06000b;
        public static final int buttonCancle=0x7f060004;
        public static final int buttonConfirm=0x7f060003;
        public static final int editText1=0x7f060007;
        public static final int file_encrypt=0x7f060006;
        public static final int file_new=0x7f060009;
        public static final int file_open=0x7f060008;
        public static final int file_save=0x7f06000a;
        public static final int icon=0x7f060000;
        public static final int linearLayout1=0x7f06000c;
        public static final int mPath=0x7f060002;
        public static final int password1=0x7f06000e;
        public static final int password2=0x7f060010;
        public static final int reg_edit=0x7f060012;
        public static final int reg_view=0x7f060011;
        public static final int relativeLayout1=0x7f060005;
        public static final int text=0x7f060001;
        public static final int textView1=0x7f06000d;
        public static final int textView2=0x7f06000f;
    }
    public static final class layout {
        public static final int file_row=0x7f030000;
        public static final int fileselect=0x7f030001;
        public static final int main=0x7f030002;
        public static final int password=0x7f030003;
        public static final int reg_dialog=0x7f030004;
    }
    public static final class string {
        public static final int about_us=0x7f050005;
        public static final int about_us_content=0x7f05000a;
        public static final int about_us_title=0x7f050006;
        public static final int app_name=0x7f050000;
        public static final int file_encrypt=0x7f050001;
        public static final int file_new=0x7f050003;
        public static final int file_open=0x7f050002;
        public static final int file_save=0x7f050004;
        public static final int tip_charge=0x7f050007;
        public static final int tip_charging=0x7f050008;
        public static final int tip_size_limit=0x7f050009;
    }
}
