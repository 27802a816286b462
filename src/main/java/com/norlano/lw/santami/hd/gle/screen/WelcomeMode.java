/*
 * Welcome-screen banner controller that keeps HiddenBanner's behaviour; its constructor ignores
 * both arguments.
 */
package com.norlano.lw.santami.hd.gle.screen;

import app.banner.BannerController;
import app.banner.BannerMarker;
import app.banner.HiddenBanner;

public class WelcomeMode extends HiddenBanner {

	public WelcomeMode(BannerMarker options, BannerController.BannerScreen screen) {
	}
}
