/*
 * Runs five rounds against a three-broker cluster. Each round sends EMAN OK to topic eman with a
 * new producer, then reads it back through the single consumer in group iBPM that setup builds
 * once. setup must run before testConsumer, which reuses that consumer for every round, prints
 * each record polled and commits through cleanAndsync without closing it.
 */
package com.cisco.ibpm.kafka;

import com.cisco.ibpm.data.model.Message;

import java.util.ArrayList;

public class TestStage2  {
	
	IBPMConsumer test = null;

	public static void main( String args[] ) throws Exception
	{
		TestStage2 t = new TestStage2();
		t.setup();
		for( int i =0; i < 5 ; i++) {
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
		test1.init("node-a1.example:9092,node-a2.example:9092,node-a3.example:9092");
		test1.send("eman", "EMAN OK");
		System.out.println("Closing producer ");
		test1.closeProducer();
	}
	
	public void setup()
	{
	    test = new IBPMConsumer();
        System.out.println("Group 1 : ");
	    test.init("node-a1.example:9092,node-a2.example:9092,node-a3.example:9092","iBPM");
	    // Subscribing once in setup keeps the consumer's partition assignment across rounds
	    // instead of rejoining the group each time.
	    test.subscribe("eman");
	}
	
	public void testConsumer( )
	{

        System.out.println("Group 1 : ");
        System.out.println("Reading back ");
        ArrayList<Message> msgArray = test.getMessage();
        // The null case skips printing but still commits, so the consumer stays in step for the
        // next round.
        if ( msgArray == null ) {
        	test.cleanAndsync();
        	return;
        }

		Message m = null;
		for( int i=0; ( msgArray != null && i<msgArray.size() ); i++) {
		     m = msgArray.get( i );
		     System.out.println( "offset : " + m.getOffset() + " key : " + m.getKey() + " value :" + m.getValue() );
		}
		
		test.cleanAndsync();
		System.out.println("KAFA - Closing consumer");
	}
}
