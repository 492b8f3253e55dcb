/*
 * Carries one int notification code, which reads 0 on a fresh instance since nothing here sets it.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeNotify;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeNotify}: its fields are what the server sends and receives.
 */
public class PalTypeNotify implements IPalTypeNotify, Serializable {

	private static final long serialVersionUID = 1L;

	private int notification;

	public PalTypeNotify() {
	}

	@Override
	public int getNotification() {
		return notification;
	}
}
