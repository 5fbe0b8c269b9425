/*
 * Stand-in for the game's native engine (C++ and Lua, reached over JNI), which is not part of this
 * project. Robolectric turns the native methods of the project's classes into calls of these
 * shadows (registered in src/test/resources/robolectric.properties). Every call is recorded in
 * order, with its arguments and thread, in one list that runs and tests read and clear. Natives
 * that return a value answer from a field that the caller sets, and null or 0 until it does.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Engine {
	public static final class Call {
		public final String name;
		public final Object[] args;
		public final String thread;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
			this.thread = Thread.currentThread().getName();
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	/** Answers of NetTools.tempKey, CommonTools.GetValue and TextInput.jniChangeCharacter. */
	public static volatile String tempKey;
	public static volatile String value;
	public static volatile int changeCharacterResult;

	static void record(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	/** The recorded calls of one method, such as "NetTools.initJNI", in order. */
	public static List<Call> named(String name) {
		List<Call> found = new ArrayList<Call>();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.name.equals(name)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	public static void clear() {
		calls.clear();
		tempKey = null;
		value = null;
		changeCharacterResult = 0;
	}

	@Implements(com.utils.network.NetTools.class)
	public static class ShadowNetTools {
		@Implementation
		protected static void initJNI() {
			record("NetTools.initJNI");
		}

		@Implementation
		protected static void releaseJNI() {
			record("NetTools.releaseJNI");
		}

		@Implementation
		protected static String tempKey() {
			record("NetTools.tempKey");
			return tempKey;
		}
	}

	@Implements(com.utils.network.CustomHttpConnection.class)
	public static class ShadowCustomHttpConnection {
		@Implementation
		protected static void initJNI() {
			record("CustomHttpConnection.initJNI");
		}

		@Implementation
		protected static void releaseJNI() {
			record("CustomHttpConnection.releaseJNI");
		}

		@Implementation
		protected void jniLuaLError(String errorMsg) {
			record("CustomHttpConnection.jniLuaLError", errorMsg);
		}

		@Implementation
		protected void jniCallLuaAuthCallback() {
			record("CustomHttpConnection.jniCallLuaAuthCallback");
		}

		@Implementation
		protected void jniCallLuaProgressCallback(float progressPercent, byte[] data) {
			record("CustomHttpConnection.jniCallLuaProgressCallback", progressPercent, data);
		}

		@Implementation
		protected void jniCallLuaJsonCallback(int statusCode, String json) {
			record("CustomHttpConnection.jniCallLuaJsonCallback", statusCode, json);
		}

		@Implementation
		protected void jniCallLuaTextCallback(int statusCode, String text) {
			record("CustomHttpConnection.jniCallLuaTextCallback", statusCode, text);
		}

		@Implementation
		protected void jniCallLuaBinaryCallback(int statusCode, byte[] data) {
			record("CustomHttpConnection.jniCallLuaBinaryCallback", statusCode, data);
		}

		@Implementation
		protected void jniCallLuaDownloadCallback(int statusCode, String localPath) {
			record("CustomHttpConnection.jniCallLuaDownloadCallback", statusCode, localPath);
		}

		@Implementation
		protected void jniCallLuaErrorCallback(int statusCode, String errorMessage) {
			record("CustomHttpConnection.jniCallLuaErrorCallback", statusCode, errorMessage);
		}
	}

	@Implements(com.utils.sdk.CommonSDK.class)
	public static class ShadowCommonSDK {
		@Implementation
		protected static void initJNI() {
			record("CommonSDK.initJNI");
		}

		@Implementation
		protected static void releaseJNI() {
			record("CommonSDK.releaseJNI");
		}

		@Implementation
		protected static void PayCallback(String str) {
			record("CommonSDK.PayCallback", str);
		}
	}

	@Implements(com.utils.sdk.Adjust.AdjustTrack.class)
	public static class ShadowAdjustTrack {
		@Implementation
		protected static void initJNI() {
			record("AdjustTrack.initJNI");
		}

		@Implementation
		protected static void releaseJNI() {
			record("AdjustTrack.releaseJNI");
		}
	}

	@Implements(com.utils.sdk.helpshift.helpshiftTrack.class)
	public static class ShadowHelpshiftTrack {
		@Implementation
		protected static void initJNI() {
			record("helpshiftTrack.initJNI");
		}

		@Implementation
		protected static void releaseJNI() {
			record("helpshiftTrack.releaseJNI");
		}
	}

	@Implements(com.utils.sdk.aihelp.AIHelpTrack.class)
	public static class ShadowAIHelpTrack {
		@Implementation
		protected static void initJNI() {
			record("AIHelpTrack.initJNI");
		}

		@Implementation
		protected static void releaseJNI() {
			record("AIHelpTrack.releaseJNI");
		}
	}

	@Implements(com.utils.sdk.facebook.FacebookTools.class)
	public static class ShadowFacebookTools {
		@Implementation
		protected static void OnGetFacebookUserID(String usrID, String usrEmai, String usName) {
			record("FacebookTools.OnGetFacebookUserID", usrID, usrEmai, usName);
		}

		@Implementation
		protected static void OnShareFacebookSucc() {
			record("FacebookTools.OnShareFacebookSucc");
		}

		@Implementation
		protected static void initJNI() {
			record("FacebookTools.initJNI");
		}

		@Implementation
		protected static void releaseJNI() {
			record("FacebookTools.releaseJNI");
		}
	}

	@Implements(com.utils.store.GEStoreUtils.class)
	public static class ShadowGEStoreUtils {
		@Implementation
		protected static void initJNI() {
			record("GEStoreUtils.initJNI");
		}

		@Implementation
		protected static void transactionSuccess(String sku, String receipt, String sign) {
			record("GEStoreUtils.transactionSuccess", sku, receipt, sign);
		}

		@Implementation
		protected static void transactionFailed(boolean cancelled, String msg) {
			record("GEStoreUtils.transactionFailed", cancelled, msg);
		}

		@Implementation
		protected static void productDataReceived(String[] productIds, String[] prices) {
			record("GEStoreUtils.productDataReceived", productIds, prices);
		}

		@Implementation
		protected static void releaseJNI() {
			record("GEStoreUtils.releaseJNI");
		}
	}

	@Implements(com.utils.input.TextInput.class)
	public static class ShadowTextInput {
		@Implementation
		protected void jniBeginEditing() {
			record("TextInput.jniBeginEditing");
		}

		@Implementation
		protected void jniEndEditing() {
			record("TextInput.jniEndEditing");
		}

		@Implementation
		protected void jniNotifyKeyboardShown(int bottomY, int animationDurationMillis) {
			record("TextInput.jniNotifyKeyboardShown", bottomY, animationDurationMillis);
		}

		@Implementation
		protected void jniNotifyKeyboardHidden() {
			record("TextInput.jniNotifyKeyboardHidden");
		}

		@Implementation
		protected int jniChangeCharacter(String replaceText, int rangeStart, int rangeEnd) {
			record("TextInput.jniChangeCharacter", replaceText, rangeStart, rangeEnd);
			return changeCharacterResult;
		}

		@Implementation
		protected void jniDidChange() {
			record("TextInput.jniDidChange");
		}

		@Implementation
		protected static void initJNI() {
			record("TextInput.initJNI");
		}

		@Implementation
		protected static void releaseJNI() {
			record("TextInput.releaseJNI");
		}
	}

	@Implements(com.utils.tools.CommonTools.class)
	public static class ShadowCommonTools {
		@Implementation
		protected static void setKeyboardSize(int width, int height) {
			record("CommonTools.setKeyboardSize", width, height);
		}

		@Implementation
		protected static void callLuaPressBack() {
			record("CommonTools.callLuaPressBack");
		}

		@Implementation
		protected static String GetValue(int key) {
			record("CommonTools.GetValue", key);
			return value;
		}
	}
}
