/*
 * Keeps one player's coin balance in memory and writes each change to a preferences file and key
 * built from the player name. Wallets for different names therefore don't share coins.
 */
package com.sytazo.plumberconnect;

import android.content.Context;
import android.content.SharedPreferences;

public class Wallet {
	private String playerName;
	private Context context;
	private int coins;
	private final String prefsName;
	private final String coinsKey; 

	public Wallet(String playerName, Context context) {
		this(playerName, context, 0);
	}

	public Wallet(String playerName, Context context, int startCoins) {
		super();
		System.out.println("COINS = startCoins" + startCoins);
		this.playerName = playerName;
		this.context = context;
		this.coins = startCoins;
		this.prefsName = this.playerName + "\u2024wallet_preference_name";
		this.coinsKey = this.playerName + "\u2024wallet.coins";

		loadCoins();
	}

	public void loadCoins() {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// startCoins counts only when nothing is stored yet, because it is the default for this
		// read. The value is then written back, which persists a first-time balance.
		coins = prefs.getInt(coinsKey, coins);
		System.out.println("COINS = " + coins);
		saveCoins();
	}

	public synchronized void addCoins(int coins) {
		System.out.println("COINS___ coins = " + coins);
		// Zero and negative amounts are ignored.
		if (coins > 0) {
			this.coins += coins;
			saveCoins();
		}
	}

	/**
	 * On failure the balance is left unchanged.
	 */
	public synchronized boolean spendCoins(int coins) {
		boolean result = false;
		if (canSpend(coins)) {
			this.coins -= coins;

			saveCoins();
			result = true;
		}
		return result;
	}

	/**
	 * Allows amounts from 0 up to the full balance. With 10 coins, 10 passes, while 11 and -1
	 * fail.
	 */
	public synchronized boolean canSpend(int coins) {
		boolean result = false;
		if (coins >= 0 && coins <= this.coins) {
			result = true;
		}
		return result;
	}

	public synchronized void saveCoins() {
		SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		edit.putInt(coinsKey, coins);
		edit.apply();
	}

	public synchronized int getCoins() {
		return coins;
	}

	public void showReward() {
		if (Prefs.isSoundOn(context)) {
			SoundPlayer.getInstance(context).playReward();
		}
	}
}
