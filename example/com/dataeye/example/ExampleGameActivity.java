/*
 * Runs one scripted game session against the SDK. onCreate initialises with an app id and a
 * channel id, then asks for online parameters. It then logs in and reports account, event, coin,
 * item, task and charge calls in that order. onResume and onPause pass the Activity's lifecycle on
 * to DCAgent.
 */
package com.dataeye.example;

import android.app.Activity;
import android.os.Bundle;

import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.dataeye.DCCoin;
import com.dataeye.DCConfigParams;
import com.dataeye.DCItem;
import com.dataeye.DCTask;
import com.dataeye.DCVirtualCurrency;

/**
 * The start: an example game's main Activity, calling the SDK as a game does.
 */
public class ExampleGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DCAgent.initConfig(this, "example-app", "example-channel");
		DCConfigParams.update();

		DCAccount.login("player-1");
		DCAccount.setAccountName("Hero");
		DCAccount.setLevel(1);
		DCAgent.onEvent("tutorial_done");
		DCCoin.gain("daily-bonus", 50, 150);
		DCItem.buy("sword", "weapon", 1, 100, "gold");
		DCTask.begin("first-quest", DCTask.TaskType.MainLine);
		DCTask.complete("first-quest");
		// A second setLevel after setLevel(1) yields one Level event labelled from 1 to 2, as
		// AccountTest checks.
		DCAccount.setLevel(2);
		DCVirtualCurrency.onCharge("order-1", "gems-60", 6.0, "CNY", 60, "alipay");
		DCVirtualCurrency.onChargeSuccess("order-1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		DCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DCAgent.onPause(this);
	}
}
