/*
 * Converts between the chat push protocol's binary frames and the app's message objects. Outgoing
 * messages start as a QyxMsg: EliteMsgToMsgBase builds a login, heartbeat, chat or receipt object
 * from it plus the stored session ids. A parse...ToBytes method then writes that object big-endian
 * as a 16-byte header (start flag, body length, version, message number, type), the body, a 4-byte
 * check code and an end byte. Incoming bytes go through cutBytesToMsgs, which checks one frame
 * against its check code and decodes it by type; MsgBaseToEliteMsg then flattens the result and
 * unpacks the JSON content of chat messages. getMsgCheckCode serves both directions and covers the
 * bytes from offset 16 up to the check code.
 */
package com.dalmerex.zongliao.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.evmetro.control.protocol.BigTypeUtils;
import com.evmetro.control.protocol.Constants;
import com.evmetro.control.protocol.MsgBase;
import com.evmetro.control.protocol.MsgHeartBeat;
import com.evmetro.control.protocol.MsgKicked;
import com.evmetro.control.protocol.MsgLoginSend;
import com.evmetro.control.protocol.MsgLoginStatus;
import com.evmetro.control.protocol.MsgRecvStatus;
import com.evmetro.control.protocol.MsgTalkRecv;
import com.evmetro.control.protocol.MsgTalkSend;
import com.evmetro.control.protocol.MsgTalkSendStatus;
import com.evmetro.control.protocol.QyxMsg;
import com.evmetro.control.protocol.TypeUtils;
import com.evmetro.control.way.client.utils.DateUtils;
import com.dalmerex.zongliao.configuration.PushServiceShareData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解码打包工具类
 * 
 */
public class MessageUtils {

	/**
	 * 求字节数组的校验码。<br>
	 * 
	 * 计算方式： 1、内容按4字节分段。 2、第一段转成4个字节，按顺序组成一个32位二进制。 3、后面每一段转成二进制进行异或“^”运算。
	 * 4、最后的结果对应的二进制的byte[]就是该内容的校验码
	 * 
	 * @param buffer
	 *            需要校验的字节数组
	 * @param buffer_len
	 *            需要校验的字节长度
	 * @return
	 * @throws IOException
	 */
	public static int getMsgCheckCode(byte[] buffer, int buffer_len)
			throws IOException {
		// tmp collects the XOR of every 4-byte chunk; it starts zeroed, so an empty input
		// (buffer_len 0) leaves all four bytes zero.
		byte[] tmp = new byte[4];
		byte[] dest_tmp = new byte[4];
		int len = 0;
		int tmp_len = 0;

		while (len < buffer_len) {
			// A trailing chunk shorter than 4 bytes is XORed into the leading bytes only, as if
			// zero-padded. Example: bytes {1,2,3,4,5,6} give tmp {1^5, 2^6, 3, 4} = {4,4,3,4}.
			if ((len + 4) > buffer_len) {
				tmp_len = buffer_len - len;
			} else {
				tmp_len = 4;
			}
			for (int i = 0; i < tmp_len; i++) {
				tmp[i] ^= buffer[len + i];
			}
			len += 4;
		}
		// On a little-endian platform the collected bytes are copied in reverse into dest_tmp
		// before TypeUtils.byteToInt converts them. cutBytesToMsgs compares the result with the 4
		// check-code bytes it reads from a frame.
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
			for (int i = 0; i < 4; i++) {
				dest_tmp[i] = tmp[3 - i];
			}
		}
		return TypeUtils.byteToInt(dest_tmp);
	}

	/**
	 * 将登陆消息转为二进制
	 * 
	 * @param msgLoginSend
	 * @return
	 */
	public static byte[] parseLoginMsgToBytes(MsgLoginSend msgLoginSend) {
		// 分配字节数组的长度，消息的长度
		int total_len = Constants.MSG_LOGIN_LEN;
		// bytes receives the whole buffer at the end, so its length is always
		// Constants.MSG_LOGIN_LEN. Positions the fields don't reach stay zero, and fields longer
		// than that make a put throw BufferOverflowException.
		byte bytes[] = new byte[total_len];
		// Big-endian order writes each multi-byte field most significant byte first on every
		// platform. The first five puts (1+4+1+8+2 bytes) form the 16-byte header that the check
		// code skips.
		ByteBuffer buffer = ByteBuffer.allocate(total_len).order(
				ByteOrder.BIG_ENDIAN);// big_endian
		// 标志位
		buffer.put(msgLoginSend.start);
		// 消息体长度
		buffer.putInt(msgLoginSend.len);
		// 版本
		buffer.put(msgLoginSend.version);
		// 消息编号
		buffer.putLong(msgLoginSend.msg_no);
		// 消息类型编码
		buffer.putShort(msgLoginSend.msg_type);
		// 登陆类型
		buffer.put(msgLoginSend.login_type);
		// 发送方用户id
		buffer.putLong(msgLoginSend.from_cust_id);
		// If the auth string cannot be encoded, the stack trace is printed and no auth bytes are
		// written, so the check code follows the sender id directly.
		try {
			// 登陆验证信息
			buffer.put(TypeUtils.stringToByte(msgLoginSend.login_auth));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		/* 获取到这个位置时当前的长度 */
		int endpositon = buffer.position();
		// 从第16字节读取到消息内容结束处，取出这段后用来求字节校验码check_code
		byte[] check_bytes = java.util.Arrays.copyOfRange(buffer.array(), 16,
				endpositon);
		try {
			// The check code covers offset 16 to the current position (login type, sender id and
			// auth bytes) and is also stored into msgLoginSend.check_code, so the argument object
			// is modified.
			msgLoginSend.check_code = MessageUtils.getMsgCheckCode(check_bytes,
					check_bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 校验码
		buffer.putInt(msgLoginSend.check_code);
		// 结束标志
		buffer.put(msgLoginSend.end);

		// 把累除的位置重置到第一位，方便一起读取
		buffer.position(0);
		// 读取字节
		buffer.get(bytes);
		// The len field was written as it stood on msgLoginSend; this method does not compute it,
		// unlike parseTalkSendMsgToBytes.
		return bytes;
	}

	/**
	 * 将收到消息状态转为二进制
	 */
	public static byte[] parseRecvStatusMsgToBytes(MsgRecvStatus msgRecvStatus) {
		// 分配字节数组的长度，消息的长度
		int total_len = Constants.MSG_RECV_STATUS_LEN;
		// Same frame layout as the login message; here the body is the sender id followed by the
		// received msg_id, 16 bytes between header and check code.
		byte bytes[] = new byte[total_len];

		ByteBuffer buffer = ByteBuffer.allocate(total_len).order(
				ByteOrder.BIG_ENDIAN);// big_endian

		buffer.put(msgRecvStatus.start);
		buffer.putInt(msgRecvStatus.len);
		buffer.put(msgRecvStatus.version);
		buffer.putLong(msgRecvStatus.msg_no);
		buffer.putShort(msgRecvStatus.msg_type);
		buffer.putLong(msgRecvStatus.from_cust_id);
		buffer.putLong(msgRecvStatus.msg_id);

		// With the 16-byte header and two 8-byte longs this position is 32, so the check code
		// covers exactly 16 bytes.
		int endpositon = buffer.position();
		byte[] check_bytes = java.util.Arrays.copyOfRange(buffer.array(), 16,
				endpositon);
		try {
			msgRecvStatus.check_code = MessageUtils.getMsgCheckCode(
					check_bytes, check_bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}

		buffer.putInt(msgRecvStatus.check_code);
		buffer.put(msgRecvStatus.end);

		// Rewinding to 0 lets get copy the full buffer, check code and end byte included; from the
		// end position get would throw BufferUnderflowException.
		buffer.position(0);
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * 将心跳消息转为二进制数据
	 */
	public static byte[] parseHeatBeatMsgToBytes(MsgHeartBeat msgHeartBeat) {
		// 分配字节数组的长度，消息的长度
		int total_len = Constants.MSG_HEART_BEAT_LEN;
		// The heartbeat body uses the same fields in the same order as the login body: login type,
		// sender id, auth bytes.
		byte bytes[] = new byte[total_len];
		ByteBuffer buffer = ByteBuffer.allocate(total_len).order(
				ByteOrder.BIG_ENDIAN);// big_endian

		buffer.put(msgHeartBeat.start);
		buffer.putInt(msgHeartBeat.len);
		buffer.put(msgHeartBeat.version);
		buffer.putLong(msgHeartBeat.msg_no);
		buffer.putShort(msgHeartBeat.msg_type);
		buffer.put(msgHeartBeat.login_type);
		buffer.putLong(msgHeartBeat.from_cust_id);
		try {
			buffer.put(TypeUtils.stringToByte(msgHeartBeat.login_auth));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int endpositon = buffer.position();
		byte[] check_bytes = java.util.Arrays.copyOfRange(buffer.array(), 16,
				endpositon);
		try {
			msgHeartBeat.check_code = MessageUtils.getMsgCheckCode(check_bytes,
					check_bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}

		buffer.putInt(msgHeartBeat.check_code);
		buffer.put(msgHeartBeat.end);

		buffer.position(0);
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * 将对话发送消息转为二进制数据
	 */
	public static byte[] parseTalkSendMsgToBytes(MsgTalkSend msgTalkSend) {
		// The frame is the fixed part plus the content's byte count from getBytes() in the
		// platform default charset. The content is later written with TypeUtils.stringToByte, and
		// the two byte counts have to match for the frame to be filled exactly.
		int total_len = Constants.MSG_TALK_SEND_LEN
				+ msgTalkSend.content.getBytes().length;
		// len is the body length without the 16-byte header, the same quantity cutBytesToMsgs
		// reads from offsets 1-4; a 120-byte frame gives len 104.
		msgTalkSend.len = total_len - 16;
		byte bytes[] = new byte[total_len];
		ByteBuffer buffer = ByteBuffer.allocate(total_len).order(
				ByteOrder.BIG_ENDIAN);// big_endian

		buffer.put(msgTalkSend.start);
		buffer.putInt(msgTalkSend.len);
		buffer.put(msgTalkSend.version);
		buffer.putLong(msgTalkSend.msg_no);
		buffer.putShort(msgTalkSend.msg_type);
		// Body order: chat type, login type, auth, expire time, msg time, chat id, sender,
		// recipient, content length, content.
		buffer.put(msgTalkSend.chat_type);
		buffer.put(msgTalkSend.login_type);
		try {
			buffer.put(TypeUtils.stringToByte(msgTalkSend.login_auth));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		buffer.putInt(msgTalkSend.msg_expire_time);
		buffer.putLong(msgTalkSend.msg_time);
		buffer.putLong(msgTalkSend.chat_id);
		buffer.putLong(msgTalkSend.from_cust_id);
		buffer.putLong(msgTalkSend.to_cust_id);
		try {
			byte[] content_bytes = TypeUtils.stringToByte(msgTalkSend.content);
			// content_len records the encoded byte count, not the character count, so a multi-byte
			// character counts once per byte.
			msgTalkSend.content_len = content_bytes.length;
			buffer.putInt(msgTalkSend.content_len);
			buffer.put(content_bytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The check code spans everything from chat_type through the last content byte.
		int endpositon = buffer.position();

		byte[] check_bytes = java.util.Arrays.copyOfRange(buffer.array(), 16,
				endpositon);
		try {
			msgTalkSend.check_code = MessageUtils.getMsgCheckCode(check_bytes,
					check_bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}

		buffer.putInt(msgTalkSend.check_code);
		buffer.put(msgTalkSend.end);

		buffer.position(0);
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * 找到结束字节位置
	 * 
	 * @param bytes
	 * @return
	 */
	public static int cutBytes(byte[] bytes) {
		// Scanning starts at index 1, so index 0 is never examined; the result is the first later
		// index holding 2. Example: {2,5,2} returns 2. With no 2 after index 0 it returns
		// bytes.length - 1, and it returns 0 for arrays of length 0 or 1.
		int cut = 0;
		for (int i = 1; i < bytes.length; i++) {
			cut++;
			byte end = bytes[cut];
			// 找到值为2的字节后跳出
			if (end == 2) {
				break;
			}
		}
		return cut;
	}

	/**
	 * 根据消息类型来截取字节
	 * 
	 * @param bytes
	 * @throws IOException
	 */
	public static ArrayList<MsgBase> cutBytesToMsgs(byte[] bytes)
			throws IOException {
		// At most one frame is decoded, starting at index 0, so the list holds zero or one message
		// and bytes after that frame are ignored.
		ArrayList<MsgBase> msgs = new ArrayList<MsgBase>();
		// 16 bytes is the header; anything shorter cannot hold the length and type fields.
		if (bytes == null || bytes.length < 16) {
			return msgs;
		}
		// 取出第1到第4字节的长度
		byte[] length_byte = Arrays.copyOfRange(bytes, 1, 5); 
		// 消息体长度，不含前16字节的消息头
		int length = 0;
		// The native-order check picks BigTypeUtils on little-endian devices and TypeUtils
		// otherwise; every multi-byte field below uses the same pairing.
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
			length = BigTypeUtils.bytesToInt(length_byte);
		} else {
			length = TypeUtils.byteToInt(length_byte);
		}
		// 消息体至少包含校验码(4)和结束标志(1)，且不能超出已收到的字节
		if (length < 5 || length > bytes.length - 16) {
			return msgs;
		}

		// 取出[总消息]的结束标志CMD_END，位置[按原byte流]取出当前消息的长度+结束位长度-1
		byte end = bytes[length + 16 - 1];

		// 取出用来校验的内容，从第16字节到校验码之前
		byte[] check_bytes = Arrays.copyOfRange(bytes, 16, length + 16 - 5);

		// 取出校验码，校验码就是当前消息体结束位置check_code
		byte[] check = Arrays.copyOfRange(bytes, length + 16 - 5, length + 16- 1);
		// For length 21 the checked bytes are 16..31, the check code sits at 32..35 and the end
		// byte at 36. The end byte is stored on the message but not compared with anything.
		int checkInt = 0;
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
			checkInt = BigTypeUtils.bytesToInt(check);
		} else {
			checkInt = TypeUtils.byteToInt(check);
		}
		/** 求的校验码 */
		int check_code = getMsgCheckCode(check_bytes, check_bytes.length);
		
		// A mismatching check code drops the frame without logging and returns an empty list.
		if (check_code == checkInt) {// 比较验证码是否一致
			// 取出消息类型type
			byte[] type_bytes = Arrays.copyOfRange(bytes, 14, 16);
			// 根据消息类型来判断
			short type = 0;
			if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
				type = BigTypeUtils.byteToShort(type_bytes);
			} else {
				type = TypeUtils.byteToShort(type_bytes);
			}
			// 版本位于标志位(1)和长度(4)之后
			byte version = bytes[5];

			// type comes from offsets 14-15, the last two header bytes, and is logged at error
			// level. A type matching none of the branches yields an empty list.
			Log.e("type的信息----\t", "---------->>>" + type);
			// Login status body: login type at 16, sender id at 17-24, status code at 25-28.
			if (type == 2) {
				MsgLoginStatus mLoginStatus = new MsgLoginStatus();
				// start is set from Constants rather than read from bytes[0], which is never
				// checked.
				mLoginStatus.start = Constants.MSG_START_SIGN;
				mLoginStatus.len = length;
				mLoginStatus.version = version;
				mLoginStatus.msg_type = type;
				mLoginStatus.login_type = bytes[16];
				if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
					mLoginStatus.msg_no = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 6, 14));
					mLoginStatus.from_cust_id = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 17, 25));
					mLoginStatus.status_code = BigTypeUtils.bytesToInt(Arrays
							.copyOfRange(bytes, 25, 29));
				} else {
					mLoginStatus.msg_no = TypeUtils.byteToInt(Arrays
							.copyOfRange(bytes, 6, 14));
					mLoginStatus.from_cust_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 17, 25));
					mLoginStatus.status_code = TypeUtils.byteToInt(Arrays
							.copyOfRange(bytes, 25, 29));
				}
				mLoginStatus.check_code = checkInt;
				mLoginStatus.end = end;
				msgs.add(mLoginStatus);

			} else if (type == 5) {
				// Received chat body: chat type at 16, then msg_time, chat_id, sender, recipient
				// and msg_id as 8-byte longs from 17 to 56, content length at 57-60 and content
				// from 61.
				MsgTalkRecv msgTalkRecv = new MsgTalkRecv();
				msgTalkRecv.start = Constants.MSG_START_SIGN;
				msgTalkRecv.len = length;
				msgTalkRecv.version = version;
				msgTalkRecv.msg_type = type;
				msgTalkRecv.chat_type = bytes[16];
				if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
					msgTalkRecv.msg_no = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 6, 14));

					msgTalkRecv.msg_time = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 17, 25));
					msgTalkRecv.chat_id = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 25, 33));
					msgTalkRecv.from_cust_id = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 33, 41));
					msgTalkRecv.to_cust_id = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 41, 49));
					msgTalkRecv.msg_id = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 49, 57));
					msgTalkRecv.content_len = BigTypeUtils.bytesToInt(Arrays
							.copyOfRange(bytes, 57, 61));
				} else {
					msgTalkRecv.msg_no = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 6, 14));

					msgTalkRecv.msg_time = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 17, 25));
					msgTalkRecv.chat_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 25, 33));
					msgTalkRecv.from_cust_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 33, 41));
					msgTalkRecv.to_cust_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 41, 49));
					msgTalkRecv.msg_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 49, 57));
					msgTalkRecv.content_len = TypeUtils.byteToInt(Arrays
							.copyOfRange(bytes, 57, 61));
				}
				int content_len = msgTalkRecv.content_len;
				// Content must be non-empty and end before the check code. With length 60 the
				// frame is 76 bytes and the check code starts at 71, so content_len may be at most
				// 10. A chat frame failing this is not added.
				if (content_len > 0 && content_len <= length + 16 - 5 - 61) {
					msgTalkRecv.content = TypeUtils.bytesToString(Arrays
							.copyOfRange(bytes, 61, content_len + 61));
					msgTalkRecv.check_code = checkInt;
					msgTalkRecv.end = end;
					msgs.add(msgTalkRecv);
				}
			} else if (type == 4) {
				// Send status body: chat type 16, login type 17, chat_id 18-25, sender 26-33,
				// recipient 34-41, status code 42-45, msg_time 46-53.
				MsgTalkSendStatus msgTalkSendStatus = new MsgTalkSendStatus();
				msgTalkSendStatus.start = Constants.MSG_START_SIGN;
				msgTalkSendStatus.len = length;
				msgTalkSendStatus.version = version;
				msgTalkSendStatus.msg_type = type;
				msgTalkSendStatus.chat_type = bytes[16];
				msgTalkSendStatus.login_type = bytes[17];

				if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
					msgTalkSendStatus.msg_no = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 6, 14));

					msgTalkSendStatus.chat_id = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 18, 26));
					msgTalkSendStatus.from_cust_id = BigTypeUtils
							.bytesToLong(Arrays.copyOfRange(bytes, 26, 34));
					msgTalkSendStatus.to_cust_id = BigTypeUtils.bytesToLong(Arrays
									.copyOfRange(bytes, 34, 42));
					msgTalkSendStatus.status_code = BigTypeUtils
							.bytesToInt(Arrays.copyOfRange(bytes, 42, 46));
					msgTalkSendStatus.msg_time = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 46, 54));
				} else {
					msgTalkSendStatus.msg_no = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 6, 14));

					msgTalkSendStatus.chat_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 18, 26));
					msgTalkSendStatus.from_cust_id = TypeUtils
							.byteToLong(Arrays.copyOfRange(bytes, 26, 34));
					msgTalkSendStatus.to_cust_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 34, 42));
					msgTalkSendStatus.status_code = TypeUtils
							.byteToInt(Arrays.copyOfRange(bytes, 42, 46));
					msgTalkSendStatus.msg_time = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 46, 54));
				}

				msgTalkSendStatus.check_code = checkInt;
				msgTalkSendStatus.end = end;
				msgs.add(msgTalkSendStatus);
			} else if (type == 7) {
				// Kicked frames share the login status layout: login type, sender id, status code.
				MsgKicked msgKicked = new MsgKicked();
				msgKicked.start = Constants.MSG_START_SIGN;
				msgKicked.len = length;
				msgKicked.version = version;
				msgKicked.msg_type = type;
				msgKicked.login_type = bytes[16];
				if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
					msgKicked.msg_no = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 6, 14));
					msgKicked.from_cust_id = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 17, 25));
					msgKicked.status_code = BigTypeUtils.bytesToInt(Arrays
							.copyOfRange(bytes, 25, 29));
				} else {
					msgKicked.msg_no = TypeUtils.byteToInt(Arrays.copyOfRange(
							bytes, 6, 14));
					msgKicked.from_cust_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 17, 25));
					msgKicked.status_code = TypeUtils.byteToInt(Arrays
							.copyOfRange(bytes, 25, 29));
				}

				msgKicked.check_code = checkInt;
				msgKicked.end = end;
				msgs.add(msgKicked);
			} else if (type == 6) {
				// Heartbeat frames carry only the login type and sender id after the header.
				MsgHeartBeat heartBeat = new MsgHeartBeat();
				heartBeat.start = Constants.MSG_START_SIGN;
				heartBeat.len = length;
				heartBeat.version = version;
				heartBeat.msg_type = type;
				heartBeat.login_type = bytes[16];
				if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
					heartBeat.msg_no = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 6, 14));
					heartBeat.from_cust_id = BigTypeUtils.bytesToLong(Arrays
							.copyOfRange(bytes, 17, 25));
				} else {
					heartBeat.msg_no = TypeUtils.byteToInt(Arrays.copyOfRange(
							bytes, 6, 14));
					heartBeat.from_cust_id = TypeUtils.byteToLong(Arrays
							.copyOfRange(bytes, 17, 25));
				}
				heartBeat.check_code = checkInt;
				heartBeat.end = end;
				msgs.add(heartBeat);
			}
		}
		return msgs;
	}

	/**
	 * MsgBase 转MSGentity
	 * 
	 */

	public static QyxMsg MsgBaseToEliteMsg(MsgBase msgBase) {
		// msg_type selects the branch and the cast, so a msg_type that disagrees with the object's
		// real class throws ClassCastException. Types other than 5, 4, 2 and 7 (heartbeats
		// included) return a QyxMsg with no fields set here.
		QyxMsg eliteMsg = new QyxMsg();
		if (msgBase.msg_type == 5) {
			MsgTalkRecv msgTalkRecv = (MsgTalkRecv) msgBase;
			// Numeric ids become strings by concatenation; msg_no 1024 becomes "1024".
			eliteMsg.msg_no = msgTalkRecv.msg_no + "";
			eliteMsg.msg_type = msgTalkRecv.msg_type + "";
			eliteMsg.msg_id = msgTalkRecv.msg_id + "";
			eliteMsg.chat_type = msgTalkRecv.chat_type;
			eliteMsg.msg_time = msgTalkRecv.msg_time;
			eliteMsg.chat_id = msgTalkRecv.chat_id;
			eliteMsg.from_cust_id = msgTalkRecv.from_cust_id;
			eliteMsg.to_cust_id = msgTalkRecv.to_cust_id;
			try {
				// The raw JSON text is kept in content_json before parsing, so it survives even
				// when parsing throws.
				eliteMsg.content_json = msgTalkRecv.content;
				Log.e("收到的消息内容", "->" + eliteMsg.content_json);
				JSONObject jo = new JSONObject(msgTalkRecv.content);
				Log.e("json", "->" + jo.toString());
				// category is the JSON "type" number as a string, "0" when absent. The branches
				// below reuse file_name, file_size, file_path and video for category-specific
				// values, using the same keys that EliteMsgToMsgBase writes.
				eliteMsg.category = jo.optInt("type", 0) + "";
				eliteMsg.content = jo.optString("content");
				if (jo.has("from_cust_name"))
					eliteMsg.from_cust_name = jo.optString("from_cust_name");
				if (eliteMsg.category.equals("4")) {
					// optInt("second") gives 0 when the key is missing or not numeric.
					eliteMsg.durationTime = Integer.parseInt(jo
							.optInt("second") + "");
				} else if (eliteMsg.category.equals("17")) {
					eliteMsg.longitude = jo.optString("longitude");
					eliteMsg.latitude = jo.optString("latitude");
				} else if (eliteMsg.category.equals("21")) {
					// Category 21 replaces the chat_id taken from the binary frame with the one
					// inside the JSON.
					eliteMsg.chat_id = jo.optLong("chat_id");
				} else if (eliteMsg.category.equals("6")) {
					eliteMsg.file_name = jo.optString("name");
					eliteMsg.file_size = jo.optString("size");
				} else if (eliteMsg.category.equals("31")) {
					eliteMsg.file_name = jo.optString("notice_title");
					eliteMsg.file_size = jo.optString("notice_content");
					eliteMsg.file_path = jo.optString("notice_id");
				} else if (eliteMsg.category.equals("32")) {
					eliteMsg.file_name = jo.optString("title");
					eliteMsg.file_size = jo.optString("content");
					eliteMsg.file_path = jo.optString("url");
					eliteMsg.video = jo.optString("id");
				} else if (eliteMsg.category.equals("33")) {
					eliteMsg.content = jo.optString("content");
					eliteMsg.file_path = jo.optString("red_envelop_id");
				} else if (eliteMsg.category.equals("34")) {
					eliteMsg.file_name = jo.optString("title");
					eliteMsg.file_path = jo.optString("id");
					eliteMsg.file_size = jo.optString("content");
				}
			} catch (JSONException e) {
				// Malformed content fails in the JSONObject constructor, leaving category and
				// every later field unset; content_json and the header fields are kept.
				e.printStackTrace();
			}
		} else if (msgBase.msg_type == 4) {
			MsgTalkSendStatus msgTalkSendStatus = (MsgTalkSendStatus) msgBase;
			eliteMsg.msg_no = msgTalkSendStatus.msg_no + "";
			eliteMsg.msg_type = msgTalkSendStatus.msg_type + "";
			eliteMsg.msg_id = msgTalkSendStatus.msg_id + "";
			eliteMsg.chat_type = msgTalkSendStatus.chat_type;
			eliteMsg.chat_id = msgTalkSendStatus.chat_id;
			eliteMsg.from_cust_id = msgTalkSendStatus.from_cust_id;
			eliteMsg.to_cust_id = msgTalkSendStatus.to_cust_id;

			eliteMsg.status_code = msgTalkSendStatus.status_code + "";
			eliteMsg.msg_time = msgTalkSendStatus.msg_time;
		} else if (msgBase.msg_type == 2) {
			// Login status and kicked results keep only the type, the sender id and the status
			// code.
			MsgLoginStatus msgLoginStatus = (MsgLoginStatus) msgBase;
			eliteMsg.msg_type = msgLoginStatus.msg_type + "";
			eliteMsg.from_cust_id = msgLoginStatus.from_cust_id;
			eliteMsg.status_code = msgLoginStatus.status_code + "";
		} else if (msgBase.msg_type == 7) {
			MsgKicked msgKick = (MsgKicked) msgBase;
			eliteMsg.msg_type = msgKick.msg_type + "";
			eliteMsg.from_cust_id = msgKick.from_cust_id;
			eliteMsg.status_code = msgKick.status_code + "";
		}
		return eliteMsg;
	}

	/**
	 * EliteMsg 转MsgBase
	 * */
	public static MsgBase EliteMsgToMsgBase(QyxMsg eliteMsg) {
		// Any msg_type other than 3, 1, 6 or 8 returns null, and Short.parseShort throws
		// NumberFormatException when msg_type is null or not numeric.
		MsgBase msgBase = null;
		Short msg_type = Short.parseShort(eliteMsg.msg_type);
		if (msg_type == 3) {
			// For outgoing chat, the sender id and login auth come from the PushServiceShareData
			// singleton, not from eliteMsg, so that session data must be set first; a non-numeric
			// cust id throws NumberFormatException.
			MsgTalkSend msgTalkSend = new MsgTalkSend();
			msgTalkSend.msg_no =Long.parseLong(eliteMsg.msg_no);
			msgTalkSend.chat_type = Byte.parseByte(eliteMsg.chat_type + "");
			msgTalkSend.chat_id = eliteMsg.chat_id;
			msgTalkSend.from_cust_id = Long.parseLong(PushServiceShareData
					.getInstance().getCustId());
			msgTalkSend.login_auth = PushServiceShareData.getInstance()
					.getLoginAuth();
			msgTalkSend.to_cust_id = eliteMsg.to_cust_id;
			try {
				JSONObject jo = new JSONObject();
				// category must parse as an integer; a NumberFormatException here is not caught by
				// the JSONException handler.
				jo.put("type", Integer.parseInt(eliteMsg.category));
				jo.put("content", eliteMsg.content);
				// org.json removes the key when the value put is null, so a missing from_cust_name
				// is left out of the JSON.
				jo.put("from_cust_name", eliteMsg.from_cust_name);
				if (eliteMsg.category.equals("17")) {
					jo.put("longitude", eliteMsg.longitude);
					jo.put("latitude", eliteMsg.latitude);
				} else if (eliteMsg.category.equals("4")){
					jo.put("second", eliteMsg.durationTime);
				}else if (eliteMsg.category.equals("1")) {
					// Category 1 adds an "at" entry only when file_path is non-empty.
					if (!TextUtils.isEmpty(eliteMsg.file_path)) {
						jo.put("at", eliteMsg.file_path);
					}
				} else if (eliteMsg.category.equals("6")) {
					jo.put("name", eliteMsg.file_name);
					jo.put("size", eliteMsg.file_size);
				} else if (eliteMsg.category.equals("31")) {
					jo.put("notice_title", eliteMsg.file_name);
					jo.put("notice_content", eliteMsg.file_size);
					jo.put("notice_id", eliteMsg.file_path);
				} else if (eliteMsg.category.equals("32")) {
					jo.put("title", eliteMsg.file_name);
					// This second "content" put replaces the one written above, so category 32 and
					// 34 messages carry file_size as content; MsgBaseToEliteMsg reads it back into
					// both content and file_size.
					jo.put("content", eliteMsg.file_size);
					jo.put("url", eliteMsg.file_path);

					jo.put("id", eliteMsg.video);
				} else if (eliteMsg.category.equals("33")) {
					jo.put("content", eliteMsg.content);
					jo.put("red_envelop_id", eliteMsg.file_path);
				} else if (eliteMsg.category.equals("34")) {
					jo.put("title", eliteMsg.file_name);
					jo.put("content", eliteMsg.file_size);
					jo.put("id", eliteMsg.file_path);
				}
				// This JSON text becomes the content that parseTalkSendMsgToBytes sizes and
				// encodes into the frame.
				msgTalkSend.content = jo.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msgBase = msgTalkSend;
		} else if (msg_type == 1) {
			MsgLoginSend msgLoginSend = new MsgLoginSend();
			// Login and heartbeat messages use the current time in milliseconds as their message
			// number.
			msgLoginSend.msg_no = DateUtils.getCurrentMills();
			msgLoginSend.from_cust_id =Long.parseLong(PushServiceShareData
					.getInstance().getCustId());
			msgLoginSend.login_auth = PushServiceShareData.getInstance()
					.getLoginAuth();
			msgBase = msgLoginSend;
		} else if (msg_type == 6) {
			MsgHeartBeat msgHeartBeat = new MsgHeartBeat();
			msgHeartBeat.msg_no = DateUtils.getCurrentMills();
			msgHeartBeat.from_cust_id = Long.parseLong(PushServiceShareData
					.getInstance().getCustId());
			msgHeartBeat.login_auth = PushServiceShareData.getInstance()
					.getLoginAuth();
			msgBase = msgHeartBeat;
		} else if (msg_type == 8) {
			MsgRecvStatus msgRecvStatus = new MsgRecvStatus();
			// For a receipt, msg_id and msg_no must be numeric strings, such as those
			// MsgBaseToEliteMsg produces from a received chat message.
			msgRecvStatus.msg_id = Long.parseLong(eliteMsg.msg_id);
			msgRecvStatus.msg_no = Long.parseLong(eliteMsg.msg_no);
			msgRecvStatus.from_cust_id = Long.parseLong(PushServiceShareData
					.getInstance().getCustId());
			msgBase = msgRecvStatus;
		}
		return msgBase;
	}
}
