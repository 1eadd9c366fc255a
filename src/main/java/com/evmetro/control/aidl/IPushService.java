/*
 * Java form of src/main/aidl/com/evmetro/control/aidl/IPushService.aidl, laid out as the AIDL
 * compiler makes it.
 */
package com.evmetro.control.aidl;

/**
 * Binder interface with four calls, each sent as one transaction. The sending and receiving sides
 * must agree on its code, its argument order and DESCRIPTOR.
 */
public interface IPushService extends android.os.IInterface {

	/**
	 * Receiving side: a subclass implements the four methods, and onTransact unpacks each incoming
	 * call into them and writes the reply.
	 */
	public static abstract class Stub extends android.os.Binder implements com.evmetro.control.aidl.IPushService {
		/**
		 * Interface token written at the start of every call and checked with enforceInterface; it
		 * must be identical on both sides.
		 */
		private static final java.lang.String DESCRIPTOR = "com.evmetro.control.aidl.IPushService";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in the same
			// process returns it directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Gives null for a null binder, the Stub itself when the binder is local, and otherwise a
		 * Proxy that marshals each call.
		 */
		public static com.evmetro.control.aidl.IPushService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.evmetro.control.aidl.IPushService))) {
				return ((com.evmetro.control.aidl.IPushService) iin);
			}
			return new com.evmetro.control.aidl.IPushService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the platform's descriptor query with DESCRIPTOR.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_regRecvMsgCallback: {
				// enforceInterface throws a SecurityException when the caller's token differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				// Strings are read in the order Proxy writes them: cust_id, display_id, token,
				// auth.
				java.lang.String _arg0 = data.readString();
				java.lang.String _arg1 = data.readString();
				java.lang.String _arg2 = data.readString();
				java.lang.String _arg3 = data.readString();
				this.regRecvMsgCallback(_arg0, _arg1, _arg2, _arg3);
				// writeNoException comes before any result, so the caller's readException finds
				// the success marker first.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				com.evmetro.control.protocol.QyxMsg _arg0;
				// A leading int says whether a QyxMsg follows: 0 means null; anything else means
				// it is read with QyxMsg.CREATOR.
				if ((0 != data.readInt())) {
					_arg0 = com.evmetro.control.protocol.QyxMsg.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				int _result = this.sendMessage(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setLogout: {
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints, and any non-zero value reads as true.
				boolean _arg0 = (0 != data.readInt());
				boolean _result = this.setLogout(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_delSendingMessage: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0 = data.readString();
				boolean _result = this.delSendingMessage(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			// Unknown codes go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Calling side: each method writes the token and arguments into a parcel, sends it with
		 * transact, and reads the reply in the same order.
		 */
		private static class Proxy implements com.evmetro.control.aidl.IPushService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void regRecvMsgCallback(java.lang.String cust_id, java.lang.String display_id, java.lang.String token, java.lang.String auth) throws android.os.RemoteException {
				// Both parcels come from the pool and are recycled in finally, even when transact
				// or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(cust_id);
					_data.writeString(display_id);
					_data.writeString(token);
					_data.writeString(auth);
					// Flags 0 means a two-way call: transact returns only after the service has
					// written its reply.
					mRemote.transact(Stub.TRANSACTION_regRecvMsgCallback, _data, _reply, 0);
					// readException rethrows an exception the service reported, before any result
					// is read.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int sendMessage(com.evmetro.control.protocol.QyxMsg msg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the null marker Stub reads: 1 followed by the message, or 0 alone.
					if ((msg != null)) {
						_data.writeInt(1);
						msg.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					// The result follows the no-exception marker in the reply.
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setLogout(boolean is_logout) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((is_logout) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_setLogout, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean delSendingMessage(java.lang.String msg_no) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msg_no);
					mRemote.transact(Stub.TRANSACTION_delSendingMessage, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes are FIRST_CALL_TRANSACTION plus each method's position; Stub and Proxy share these
		 * constants, and numbering that differs between the two sides would route a call to the
		 * wrong method.
		 */
		static final int TRANSACTION_regRecvMsgCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_sendMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setLogout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_delSendingMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	}

	public void regRecvMsgCallback(java.lang.String cust_id, java.lang.String display_id, java.lang.String token, java.lang.String auth) throws android.os.RemoteException;

	/**
	 * A null msg is allowed and reaches the service as null.
	 */
	public int sendMessage(com.evmetro.control.protocol.QyxMsg msg) throws android.os.RemoteException;

	public boolean setLogout(boolean is_logout) throws android.os.RemoteException;

	public boolean delSendingMessage(java.lang.String msg_no) throws android.os.RemoteException;
}
