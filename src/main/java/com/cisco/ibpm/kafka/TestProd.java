/*
 * Runs 500 rounds against a six-broker cluster. Each round sends EMAN OK to topic eman with a new
 * producer, then polls the single consumer in group iBPM that setup creates once. setup must run
 * before testConsumer. That consumer is reused across rounds and never closed; its offsets are
 * committed in getMessage and again in cleanAndsync.
 */
package com.cisco.ibpm.kafka;

import com.cisco.ibpm.data.model.Message;

import java.util.ArrayList;

public class TestProd  {
	
	IBPMConsumer test = null;

	public static void main( String args[] ) throws Exception
	{
		TestProd t = new TestProd();
		t.setup();
		for( int i =0; i < 500 ; i++) {
		  System.out.println( "Test # : " + i);
		  t.testProducer();
		  System.out.println( "Producer : " + i);
		  t.testConsumer();
		  System.out.println( "Consumer  : " + i);
		}
	}
	
	
	public void testProducer() throws Exception
	{
	
		IBPMProducer test1 = new IBPMProducer();
		System.out.println("Submitting some data ");
		test1.init("node-c1.example:9092,node-c2.example:9092,node-c3.example:9092,node-c4.example:9092,node-c5.example:9092,node-c6.example:9092");
		test1.send("eman", "EMAN OK");
		System.out.println("Closing producer ");
		test1.closeProducer();
	}
	
	public void setup()
	{
	    test = new IBPMConsumer();
            System.out.println("Group 1 : ");
	    // The group id iBPM matches the group used by the Eman consumer, so the two share
	    // committed offsets on topic eman.
	    test.init("node-c1.example:9092,node-c2.example:9092,node-c3.example:9092,node-c4.example:9092,node-c5.example:9092,node-c6.example:9092","iBPM");
	    test.subscribe("eman");
	}
	
	public void testConsumer( )
	{

        System.out.println("Group 1 : ");
        System.out.println("Reading back ");
        ArrayList<Message> msgArray = test.getMessage();
        // getMessage returns a list even when no records arrive, so this branch handles only a
        // null result, and it still commits before returning.
        if ( msgArray == null ) {
        	test.cleanAndsync();
        	return;
        }

		Message m = null;
		for( int i=0; ( msgArray != null && i<msgArray.size() ); i++) {
		     m = msgArray.get( i );
		     System.out.println( "offset : " + m.getOffset() + " key : " + m.getKey() + " value :" + m.getValue() );
		}
		
		// Commits again and clears the consumer's lists, leaving the consumer ready for the next
		// round's poll.
		test.cleanAndsync();
		System.out.println("KAFA - Closing consumer");
	}
}
