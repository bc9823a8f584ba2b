package com.pos.poslib.comm;

import android.content.Context;

import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.exception.CoreException;

/**
 * This interface describes all the functionality needed to
 * establish network connection, send and receive
 * data with ECR
 */
public interface NetworkListener
{
	boolean connect(Context context) throws CoreException;
	int sendReceiveData(Context context, String request, TransactionListener transactionListener) throws CoreException;
	boolean disconnect();
}
