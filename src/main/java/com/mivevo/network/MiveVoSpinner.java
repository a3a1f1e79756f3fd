/*
 * Wraps a process-wide progress dialog. getInstance lazily creates one instance bound to the first
 * Cappuccino passed in; every later call returns that instance and ignores its argument. Every
 * operation posts its work to the UI thread, so it may be called from network threads.
 */
package com.mivevo.network;

import android.app.ProgressDialog;
import android.view.Window;

import com.mivevo.cappuccino.Cappuccino;

public class MiveVoSpinner {
	Cappuccino m_seafood;
	public ProgressDialog m_spinner;
	public static MiveVoSpinner m_mivevoSpinner;
	
	public static MiveVoSpinner getInstance(Cappuccino seafood)
	{
		if( m_mivevoSpinner == null )
			m_mivevoSpinner = new MiveVoSpinner(seafood);
		
		return m_mivevoSpinner;
	}
	
	private MiveVoSpinner(Cappuccino seafood)
	{
		m_seafood = seafood;
	}
	
	
	public void showSpinner(final String message)
	{	
		m_seafood.runOnUiThread(new Runnable(){
    		@Override
			public void run() {
    			// Each call builds a new dialog and replaces m_spinner, so setMessage and dismiss
    			// reach only the latest one.
    			m_spinner = new ProgressDialog(m_seafood);
    		    m_spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		    m_spinner.setMessage(message);
    		    m_spinner.show();
			}
        });
	}
	
	public void setMessage(final String message)
	{
		m_seafood.runOnUiThread(new Runnable(){
    		@Override
			public void run() {
    			if( m_spinner != null )
    				m_spinner.setMessage(message);
			}
        });
	}
	
	public void dismiss()
	{
		m_seafood.runOnUiThread(new Runnable(){
    		@Override
			public void run() {
    			if( m_spinner != null ){
    				m_spinner.dismiss();
    			}
			}
        });
	}
}
