/*
 * Sends EMAN OK to topic eman and reads it back once, using a producer and a consumer in group
 * iBPMSupport that init builds. ping closes the producer after its single send, so each instance
 * supports one ping unless init is called again.
 */
package com.cisco.ibpm.kafka;

import com.cisco.ibpm.data.model.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class Eman2  {

	private Eman2 eman2 = null;
	private IBPMConsumer consumer = null;
	private IBPMProducer prod = null;
	private HashMap<String, Object> instanceMap = new HashMap<String, Object>();
	private String serverList = null;

	public void init( String serverList ) {
		prod = new IBPMProducer();
		prod.init( serverList );
		
		consumer = new IBPMConsumer();
		consumer.init( serverList, "iBPMSupport" );
		consumer.subscribe("eman");
	}

	public static void main( String args[] ) throws Exception 
	{
		Eman2 eman2 = new Eman2();
		eman2.init("node-a1.example:9092,node-a2.example:9092,node-a3.example:9092");
		System.out.println( "Value : " + eman2.ping() );
	}


	public  String ping() throws Exception
	{
		prod.send("eman", "EMAN OK");
		prod.closeProducer();
		System.out.println( "after close ");
		
		// Polls once and commits inside getMessage; the result is an empty list rather than null
		// when nothing arrives.
		ArrayList<Message> msgArray = consumer.getMessage();
		System.out.println( "after close 2 ");
		Message m = null;
		
		for( int i=0; i<msgArray.size(); i++) {
		     m = msgArray.get( i );
		     System.out.println( "offset : " + m.getOffset() + " key : " + m.getKey() + " value :" + m.getValue() );
		}
		consumer.cleanAndsync();
		
		// m holds the last record printed, and stays null when the poll returned no records, which
		// yields FAILED.
		if ( m != null )
            return m.getValue();

		return "FAILED";
	}

}
