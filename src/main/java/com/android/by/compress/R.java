package com.android.by.compress;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040003;
        public static final int blue=0x7f040005;
        public static final int contextmenubg=0x7f040001;
        public static final int green=0x7f040006;
        public static final int popmenutext=0x7f040000;
        public static final int red=0x7f040004;
        public static final int white=0x7f040002;
    }
    public static final class drawable {
        public static final int bottom=0x7f020000;
        public static final int btn=0x7f020001;
        public static final int btn_down=0x7f020002;
        public static final int dal_bg=0x7f020003;
        public static final int def=0x7f020004;
        public static final int default_bg=0x7f020005;
        public static final int dir=0x7f020006;
        public static final int dir_up=0x7f020007;
        public static final int document_add=0x7f020008;
        public static final int document_add_down=0x7f020009;
        public static final int edit_login=0x7f02000a;
        public static final int file=0x7f02000b;
        public static final int file_add=0x7f02000c;
        public static final int fileicon_default=0x7f02000d;
        public static final int fileicon_dir=0x7f02000e;
        public static final int fileicon_document=0x7f02000f;
        public static final int fileicon_zip=0x7f020010;
        public static final int icon=0x7f020011;
        public static final int icon_search=0x7f020012;
        public static final int input_over=0x7f020013;
        public static final int login_input=0x7f020014;
        public static final int main_bottom_background=0x7f020015;
        public static final int rar=0x7f020016;
        public static final int splitline=0x7f020017;
        public static final int tar=0x7f020018;
        public static final int uncomp_btn=0x7f020019;
        public static final int up=0x7f02001a;
        public static final int up_down=0x7f02001b;
        public static final int zip=0x7f02001c;
    }
    public static final class id {
        public static final int ItemImage=0x7f060012;
        public static final int LinearLayout01=0x7f060000;
        public static final int LinearLayout02=0x7f06001a;
        public static final int LinearLayout04=0x7f06001c;
        public static final int LinearLayout07=0x7f060024;
        public static final int LinearLayout08=0x7f06001b;
        public static final int ListView01=0x7f06000a;
        public static final int OfferProgressBar=0x7f060017;
        public static final int RelativeLayout01=0x7f060002;
        public static final int RelativeLayout02=0x7f060020;
        public static final int TextView01=0x7f060023;
        public static final int alertmeg=0x7f06000d;
        public static final int btn_back=0x7f060007;
        public static final int btn_call=0x7f060026;
        public static final int btn_files=0x7f06001f;
        public static final int btn_goto=0x7f060009;
        public static final int btn_search=0x7f060025;
        public static final int button_no=0x7f060010;
        public static final int button_yes=0x7f06000f;
        public static final int edtInput=0x7f06000b;
        public static final int filearr=0x7f060015;
        public static final int filedate=0x7f060006;
        public static final int filename=0x7f060001;
        public static final int filesize=0x7f060004;
        public static final int filetype=0x7f060014;
        public static final int fk=0x7f060013;
        public static final int layout_root=0x7f06000c;
        public static final int offersWebView=0x7f060016;
        public static final int proTV=0x7f060018;
        public static final int progressDialog=0x7f060011;
        public static final int strsize=0x7f060003;
        public static final int strtime=0x7f060005;
        public static final int targetPath=0x7f060022;
        public static final int text=0x7f06000e;
        public static final int textSourceFile=0x7f06001d;
        public static final int textTagetPath=0x7f060021;
        public static final int top_path=0x7f060008;
        public static final int unfilename=0x7f06001e;
        public static final int widget_layout1=0x7f060019;
    }
    public static final class layout {
        public static final int displaylist=0x7f030000;
        public static final int filespage=0x7f030001;
        public static final int inpudialog=0x7f030002;
        public static final int layout_alertdialog=0x7f030003;
        public static final int listitem=0x7f030004;
        public static final int main=0x7f030005;
        public static final int offers_web_view=0x7f030006;
        public static final int searchpage=0x7f030007;
    }
    public static final class string {
        public static final int any_error=0x7f050016;
        public static final int app_name=0x7f050001;
        public static final int bad_file=0x7f050012;
        public static final int bad_path=0x7f050017;
        public static final int bad_pws=0x7f050014;
        public static final int btn_display_file=0x7f050005;
        public static final int btn_uncompress=0x7f050006;
        public static final int choose_file=0x7f05000a;
        public static final int dis_result=0x7f050007;
        public static final int error_format_read=0x7f05000f;
        public static final int extract_to=0x7f050008;
        public static final int faild_uncompress=0x7f050013;
        public static final int hello=0x7f050000;
        public static final int input_psw=0x7f05000b;
        public static final int nopath=0x7f050010;
        public static final int not_know_type=0x7f050018;
        public static final int notfind=0x7f05000e;
        public static final int notsuport=0x7f050011;
        public static final int source_from=0x7f050009;
        public static final int str_can_read=0x7f05001b;
        public static final int str_can_write=0x7f05001c;
        public static final int str_cancel=0x7f05000d;
        public static final int str_file=0x7f05001a;
        public static final int str_folder=0x7f05001d;
        public static final int str_ok=0x7f05000c;
        public static final int str_size=0x7f050019;
        public static final int str_time=0x7f05001e;
        public static final int strencoding=0x7f050004;
        public static final int success=0x7f050015;
        public static final int waite_getfile=0x7f050002;
        public static final int waite_unfile=0x7f050003;
    }
}
