package com.selvaria.leiasdk;

public final class R {}
