/*
 * Repeats a produce-then-consume check 500 times against one cluster. Each round sends two records
 * to ibpmtest, one keyed Test1 and one without a key, then reads the topic with new consumers in
 * group1 and group2. Each consumer is created, polled once and closed within its round, so the
 * only thing carried between rounds is each group's committed offsets.
 */
package com.cisco.ibpm.kafka;

import com.cisco.ibpm.data.model.Message;

import java.util.ArrayList;

public class TestDev  {

	public static void main( String args[] ) throws Exception
	{
		TestDev t = new TestDev();
		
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
	
		IBPMProducer test = new IBPMProducer();
		System.out.println("Submitting some data ");
		test.init("node-b6.example:9092,node-b7.example:9092,node-b8.example:9092");
		test.send("ibpmtest", "Test1", "my text here from dev - with key Test1  ");
		test.send("ibpmtest", "some test from dev - without key");
		System.out.println("Closing producer ");
		test.closeProducer();
	}
	
	public void testConsumer()
	{

		IBPMConsumer test = new IBPMConsumer();
		
		
        System.out.println("Group 1 : ");
		test.init("node-b6.example:9092,node-b7.example:9092,node-b8.example:9092","group1");
		test.subscribe("ibpmtest");
		// A single 100 ms poll may return fewer records than were sent; any records it does return
		// are committed for group1 before the consumer closes.
		ArrayList<Message> msgArray = test.getMessage();
		Message m = null;
		for( int i=0; i<msgArray.size(); i++) {
		     m = msgArray.get( i );
		     System.out.println( "offset : " + m.getOffset() + " key : " + m.getKey() + " value :" + m.getValue() );
		}
		test.closeConsumer();
		
		// A separate consumer in group2 keeps its own offsets, so it can read the same records
		// that group1 just consumed.
		test = new IBPMConsumer();
		
		
		System.out.println("Group 2 : ");
		  test.init("node-b6.example:9092,node-b7.example:9092,node-b8.example:9092","group2");
		  test.subscribe("ibpmtest");
		  msgArray = test.getMessage();
		  m = null;
		  for( int i=0; i<msgArray.size(); i++) {
		     m = msgArray.get( i );
		     System.out.println( "offset : " + m.getOffset() + " key : " + m.getKey() + " value :" + m.getValue() );
		  }
		  test.closeConsumer();

	}

}
