/*
 * Holds the server base address, the download address, the two lock-status values, notification
 * texts and a notification id generator. The download address is computed once at class load from
 * the base address of that moment, so changing baseUrl later leaves it unchanged.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器地址与提示文字
 */
public class TextUtil {
	/** 服务器地址（结尾不带"/"），运行时可指向其它服务器 */
	public static String baseUrl = "http://127.0.0.1:8080";
	/** 新版本安装包地址 */
	public static String downloadurl = baseUrl + "/app/download";
	public static final String actived = "1";
	public static final String notactived = "0";
	private static int lastId = 0;

	public static String profitTipTitle() {
		return "合约收益提醒";
	}

	public static String profitTipBody(String cno, String profitRatio) {
		return "您的合约" + cno + "收益率已达到" + profitRatio + "%";
	}

	/**
	 * 由时间生成通知id，同一秒内的多条通知依次加一，互不覆盖
	 */
	public static synchronized int getIntdDate(Date date) {
		int id = Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(date));
		// A later second takes its own formatted value, otherwise the previous id plus one, so two
		// calls formatting to N give N and N+1; ten digits top out at 1231235959, inside int
		// range.
		lastId = id > lastId ? id : lastId + 1;
		return lastId;
	}
}
