package com.huawei.hiad.core;

/**
 * R.java auto generate.
 * 
 */
public final class R
{
    
    public static final class attr
    {
    }
    
    public static final class drawable
    {
        public static final int big_off = 2130837504;
        
        public static final int download_icon = 2130837505;
        
        public static final int download_layout = 2130837506;
        
        public static final int ic_launcher = 2130837507;
        
        public static final int juad_close = 2130837508;
        
        public static final int juad_frame = 2130837509;
    }
    
    public static final class id
    {
        public static final int downloadFileName = 2131034112;
        
        public static final int downloadProgressBar = 2131034113;
        
        public static final int downloadProgressText = 2131034114;
        
        public static final int downloadStop = 2131034115;
    }
    
    public static final class layout
    {
        public static final int main = 2130903040;
    }
    
    public static final class string
    {
        public static final int app_name = 2130968577;
        
        public static final int hello = 2130968576;
    }
}
