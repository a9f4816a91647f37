/*
 * Runs 500 rounds against a three-broker cluster. Each round sends five records to ibpmtest, one
 * keyed Test1 and four without a key, through a new producer that is closed at the end of the
 * round. It then polls the single group1 consumer that setup builds once. setup must run before
 * testConsumer, which reuses that consumer across rounds and commits after each read.
 */
package com.cisco.ibpm.kafka;

import com.cisco.ibpm.data.model.Message;

import java.util.ArrayList;

public class TestStage  {
	
	IBPMConsumer test = null;

	public static void main( String args[] ) throws Exception
	{
		TestStage t = new TestStage();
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
		test1.init("node-a1.example:9092,node-a2.example:9092,node-a3.example:9092");
		// The keyed record always goes to the partition chosen for key Test1, while the four
		// unkeyed ones are placed by the partitioner.
		test1.send("ibpmtest", "Test1", "my text from stage here with key Test1  ");
		test1.send("ibpmtest", "some test from stage without key A");
		test1.send("ibpmtest", "some test from stage without key B");
		test1.send("ibpmtest", "some test from stage without key C");
		test1.send("ibpmtest", "some test from stage without key D");
		System.out.println("Closing producer ");
		test1.closeProducer();
	}
	
	public void setup()
	{
	    test = new IBPMConsumer();
        System.out.println("Group 1 : ");
	    test.init("node-a1.example:9092,node-a2.example:9092,node-a3.example:9092","group1");
	    test.subscribe("ibpmtest");
	}
	
	public void testConsumer( )
	{

        System.out.println("Group 1 : ");
        System.out.println("Reading back ");
        // One short poll per round; records not returned now stay uncommitted and can appear in a
        // later round.
        ArrayList<Message> msgArray = test.getMessage();
        if ( msgArray == null ) {
        	test.cleanAndsync();
        	return;
        }

		Message m = null;
		for( int i=0; ( msgArray != null && i<msgArray.size() ); i++) {
		     m = msgArray.get( i );
		     System.out.println( "offset : " + m.getOffset() + " key : " + m.getKey() + " value :" + m.getValue() );
		}
		
		// Commits and clears the consumer's lists but leaves the consumer open for the next round.
		test.cleanAndsync();
		System.out.println("Closing consumer");
	}
}
