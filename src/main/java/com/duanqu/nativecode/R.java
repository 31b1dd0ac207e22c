package com.duanqu.nativecode;

public final class R {}
