/*
 * Callback that delivers a tribe's member list together with that tribe's id and name. It has no
 * failure method.
 */
package com.dalmerex.zongliao.callback;

import com.dalmerex.zongliao.activity.tribe.customer.CustomerEntity;

import java.util.ArrayList;

/**
 * The members of one tribe, with that tribe's id and name.
 */
public interface IGetTribalCustomerListener {
	void onSuccess(ArrayList<CustomerEntity> mCustomerEntity, int id, String name);
}
