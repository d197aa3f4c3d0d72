/*
 * Keeps the list of saved single-sign-on accounts in an encrypted file, most recently added first,
 * separated by region, on external storage when mounted and in app storage otherwise. Every public
 * operation is a synchronized read-modify-write: it loads the whole list, changes it in memory,
 * then saveAccounts rewrites or deletes the file. The file holds one writeUTF string: JSON with an
 * accounts array and a version, encrypted with a key from KeyUtils. Any read, decrypt, version or
 * parse failure comes back as null, which callers treat the same as having no file.
 */
package com.elmetia.login;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.CryptoUtils;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.KeyUtils;
import com.elmetia.core.RegionProvider;
import com.elmetia.model.SsoAccount;
import com.elmetia.model.UserModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SsoAccountStore {
	/**
	 * Written into each saved file and required on load; a file whose version differs is treated
	 * as holding no accounts.
	 */
	private static final String VERSION = "1.0";
	private static final String KEY_ACCOUNTS = "accounts";
	private static final String KEY_VERSION = "version";

	public static synchronized ArrayList<SsoAccount> loadAccounts(Context context, boolean excludeDisabledAccount) {
		final String baseDir = getAccountDir(context);
		if (TextUtils.isEmpty(baseDir)) {
			return null;
		}
		final long time = System.currentTimeMillis();
		final String fileName = "accounts.dat";
		// getAccountDir returns a path ending in a slash, so plain concatenation gives the file
		// path.
		final File file = new File(baseDir + fileName);
		if (!file.exists()) {
			return null;
		}
		String content = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			try {
				String line = dis.readUTF();
				if (line != null)
					content = line;
			} finally {
				dis.close();
				fis.close();
			}
			// deserializeAccounts returns null on a failed decrypt, parse or version check. The
			// size or isEmpty call below then throws, the catch logs it, and the method returns
			// null.
			ArrayList<SsoAccount> accounts = deserializeAccounts(content);
			if (excludeDisabledAccount) {// 是否要排除被禁用的账号
				for (int i = 0; i < accounts.size(); i++) {
					SsoAccount account = accounts.get(i);
					if (!account.isEnabled()) {
						// Stepping i back after a removal re-checks the element that shifted into
						// slot i. For example, with [A disabled, B disabled, C] both A and B are
						// removed and C is kept.
						accounts.remove(i);
						i--;
					}
				}
			}
			KTLog.d("", "sso.load,time=" + (System.currentTimeMillis() - time));
			// An empty result is reported as null, so callers need only a null check.
			return accounts.isEmpty() ? null : accounts;
		} catch (Exception e) {
			KTLog.d("", "", e);
		}
		return null;
	}

	public static synchronized void addAccount(Context context, SsoAccount account) {
		// Only accounts passing isValidAccount are stored; anything else returns without touching
		// the file.
		if (account == null || account.user == null || !isValidAccount(account.user)) {
			return;
		}
		ArrayList<SsoAccount> accounts = loadAccounts(context, false);
		int index = -1;
		if (accounts == null) {
			accounts = new ArrayList<SsoAccount>();
			accounts.add(account);
		} else {
			int cnt = 0;
			for (SsoAccount ssoAccount : accounts) {
				// Accounts are matched by userId. A match is removed and the new entry placed in
				// front, so adding B to [A, B, C] gives [B', A, C].
				if (ssoAccount.user.userId.equals(account.user.userId)) {
					index = cnt;
					break;
				}
				cnt++;
			}
			if (index == -1) {
				accounts.add(0, account);
			} else {
				accounts.remove(index);
				accounts.add(0, account);
			}
		}
		saveAccounts(context, accounts);
	}

	public static synchronized void addAccount(Context context, UserModel account) {
		if (!isValidAccount(account)) {
			return;
		}
		ArrayList<SsoAccount> accounts = loadAccounts(context, false);
		int index = -1;
		if (accounts == null) {
			accounts = new ArrayList<SsoAccount>();
			SsoAccount ssoAccount = new SsoAccount();
			ssoAccount.user = account;
			accounts.add(ssoAccount);
		} else {
			int cnt = 0;
			for (SsoAccount ssoAccount : accounts) {
				if (ssoAccount.user.userId.equals(account.userId)) {
					index = cnt;
					break;
				}
				cnt++;
			}
			if (index == -1) {
				SsoAccount ssoAccount = new SsoAccount();
				ssoAccount.user = account;
				accounts.add(0, ssoAccount);
			} else {
				// Unlike the SsoAccount overload, this keeps the existing entry object: only its
				// user is replaced and refresh() is called, so its other state survives the move
				// to the front.
				SsoAccount ssoAccount = accounts.remove(index);
				ssoAccount.user = account;
				ssoAccount.refresh();
				accounts.add(0, ssoAccount);
			}
		}
		saveAccounts(context, accounts);
	}

	public static synchronized void removeAccount(Context context, String userId) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		ArrayList<SsoAccount> accounts = loadAccounts(context, false);
		int targetIndex = -1;
		// When there is no stored list or no matching userId, the file is left untouched and
		// nothing is posted.
		if (accounts != null && !accounts.isEmpty()) {
			int index = 0;
			for (SsoAccount account : accounts) {
				if (userId.equals(account.user.userId)) {
					targetIndex = index;
					break;
				}
				index++;
			}
		}
		if (targetIndex != -1) {
			SsoAccount target = accounts.remove(targetIndex);
			saveAccounts(context, accounts);
			// 通知列表刷新
			Notification notification = new Notification("");
			// The removed account is carried as the notification's object so observers can tell
			// which entry went away.
			notification.object = target;
			NotificationCenter.postNotification(notification);
		}
	}

	private static synchronized void saveAccounts(Context context, ArrayList<SsoAccount> accounts) {
		String baseDir = getAccountDir(context);
		if (TextUtils.isEmpty(baseDir)) {
			return;
		}
		final String fileName = "accounts.dat";
		String file = baseDir + fileName;
		KTLog.d("", "saveAccounts:file=" + file);
		// A null or empty list deletes the file instead of writing one, so after the last account
		// is removed loadAccounts returns null.
		if (accounts != null && !accounts.isEmpty()) {
			String content = serializeAccounts(accounts);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				DataOutputStream dos = new DataOutputStream(fos);
				try {
					// writeUTF adds a two-byte length prefix, which readUTF in loadAccounts
					// expects; the encoded string is limited to 65535 bytes.
					dos.writeUTF(content);
					dos.flush();
				} finally {
					dos.close();
					fos.close();
				}
			} catch (Exception e) {
				KTLog.d("", "", e);
			}
		} else {
			File f = new File(file);
			if (f.exists()) {
				boolean deleted = f.delete();
				if (!deleted) {
					KTLog.d("", "Delete SSO Account Failed!");
				}
			}
		}

	}

	private static String getAccountDir(Context context) {
		String basedir;
		// External storage is used only when its state is MEDIA_MOUNTED; otherwise the list lives
		// under the app's files directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// region code 0 is the China environment
		if (RegionProvider.getRegion() == 0) {
			basedir = "/.elmetia/.sso/.china/";
		} else {
			basedir = "/.elmetia/.sso/.international/";
		}
		File sysBaseDir;
		if (sdCardExist) {
			sysBaseDir = Environment.getExternalStorageDirectory();
		} else {
			sysBaseDir = context.getFilesDir();
		}
		String dirPath = sysBaseDir + basedir;
		File path = new File(dirPath);
		if (!path.exists()) {
			boolean mkdirsSuccessed = path.mkdirs();
			if (!mkdirsSuccessed) {
				// A directory that cannot be created yields null, and the callers' isEmpty checks
				// then turn loads and saves into no-ops.
				dirPath = null;
			}
		}
		return dirPath;
	}

	private static boolean isValidAccount(UserModel user) {
		// Valid means a non-null user with an empty gameUserId and a non-empty loginId, so users
		// carrying a gameUserId are never stored.
		return user != null && TextUtils.isEmpty(user.gameUserId) && !TextUtils.isEmpty(user.loginId);
	}

	private static String serializeAccounts(ArrayList<SsoAccount> accounts) {
		if (accounts != null && !accounts.isEmpty()) {
			try {
				long time = System.currentTimeMillis();
				JSONObject jRoot = new JSONObject();
				JSONArray jAccounts = new JSONArray();
				for (SsoAccount account : accounts) {
					JSONObject jAccount = account.toJson();
					jAccounts.put(jAccount);
				}
				jRoot.put(KEY_ACCOUNTS, jAccounts);
				jRoot.put(KEY_VERSION, VERSION);
				String plainContent = jRoot.toString();
				KTLog.d("", "sso.serialize:time=" + (System.currentTimeMillis() - time));
				time = System.currentTimeMillis();
				// An encryption failure is caught below, logged, and gives a null result.
				String encryptedContent = CryptoUtils.encrypt(plainContent, getEncryptKey());
				KTLog.d("", "sso.encrypt: time =" + (System.currentTimeMillis() - time));
				return encryptedContent;
			} catch (Exception e) {
				KTLog.d("", "", e);
			}
		}
		return null;
	}

	private static ArrayList<SsoAccount> deserializeAccounts(String content) {
		if (!TextUtils.isEmpty(content)) {
			try {
				long time = System.currentTimeMillis();
				String decryptedContent = CryptoUtils.decrypt(content, getEncryptKey());
				KTLog.d("", "sso.decrypt: time =" + (System.currentTimeMillis() - time));
				time = System.currentTimeMillis();
				JSONObject jRoot = new JSONObject(decryptedContent);
				String version = jRoot.optString(KEY_VERSION);
				// Only the exact VERSION string is accepted; a missing or different version falls
				// through to null. A present but empty accounts array yields an empty list.
				if (VERSION.equals(version)) {
					JSONArray jAccounts = jRoot.optJSONArray(KEY_ACCOUNTS);
					ArrayList<SsoAccount> accounts = new ArrayList<SsoAccount>();
					if (jAccounts != null && jAccounts.length() > 0) {
						int len = jAccounts.length();
						for (int i = 0; i < len; i++) {
							SsoAccount account = new SsoAccount();
							JSONObject jAccount = jAccounts.optJSONObject(i);
							// Entries are read with optJSONObject, so an element that is not an
							// object reaches fromJSON as null.
							account.fromJSON(jAccount, null);
							accounts.add(account);
						}
					}
					KTLog.d("", "sso.deserialize: time =" + (System.currentTimeMillis() - time));
					return accounts;
				}
			} catch (Exception e) {
				KTLog.d("", "", e);
			}
		}
		return null;
	}

	private static String getEncryptKey() {
		return KeyUtils.generateKey("");
	}
}
