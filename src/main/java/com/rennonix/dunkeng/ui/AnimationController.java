package com.rennonix.dunkeng.ui;

// Created by the list adapters; no animation is driven through it.
public class AnimationController {
}
