/*
 * Round-trips a health message through Kafka: init builds one consumer in group iBPM subscribed to
 * topic eman, and each ping sends EMAN OK with a new producer and then polls that consumer once.
 * init must run before ping or close, because both use the consumer it creates. The reply is the
 * last value polled, or NO DATA when the poll brings nothing back.
 */
package com.cisco.ibpm.kafka;

import com.cisco.ibpm.data.model.Message;

import java.util.ArrayList;

public class Eman {

	IBPMConsumer test = null;
	String serverlist = null;
	
	public void setServerList( String serverList )
	{
		serverlist = serverList;
	}
	
	public static void main( String args[] ) throws Exception
	{
		
		Eman t = new Eman();
		t.init( "node-a1.example:9092,node-a2.example:9092,node-a3.example:9092" );
		for( int i =0; i < 10 ; i++) {
		  System.out.println(" resp : " + t.ping() );
		}
	}
	
	public String ping() throws Exception
	{
	    // Sending first means the following poll can pick up this round's message, though a short
	    // poll may return only earlier ones.
	    testProducer();
	    return testConsumer();
	}

	
	
	public void testProducer() throws Exception
	{
	
		IBPMProducer test1 = new IBPMProducer();
		test1.init( serverlist );
		test1.send("eman", "EMAN OK");
		test1.closeProducer();
	}
	
	public void init( String serverList ) {
		
		setServerList( serverList );
		test = new IBPMConsumer();
	
		test.init(serverlist, "iBPM");
		test.subscribe("eman");
	}
	
	public void close()
	{
		test.cleanAndsync();
		test.closeConsumer();
	}
	
	public String testConsumer()
	{
	    String val = null;
		ArrayList<Message> msgArray = test.getMessage();
		
		if ( msgArray == null || ( msgArray.size() < 1 ) ) {
		   return "NO DATA";
		} else {
			Message m = null;
			// Only the final record's value survives the loop, so a batch of three records returns
			// the third value.
			for( int i=0; ( msgArray != null && i<msgArray.size() ); i++) {
			     m = msgArray.get( i ); 
			     val = m.getValue();
			}
			
			// Commits the polled offsets so the next ping does not read the same records again.
			test.cleanAndsync();
		}
		
		return val;
	}
}
