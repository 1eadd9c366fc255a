package com.dalmerex.zongliao;

public final class BuildConfig {
	
    public static final boolean DEBUG = false;
    
}
