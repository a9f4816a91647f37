/*
 * Wraps the consumer held by KafkaHelper: init sets it up as a consumer in the given group,
 * subscribe attaches one topic, and the read methods poll once, copy the records and then commit
 * offsets synchronously. getMessageArray appends raw values to the shared results list, which
 * grows across calls until cleanAndsync or closeConsumer drops it. getMessage builds a new Message
 * list on every call. After closeConsumer, init must run again before reuse, as main does.
 */
package com.cisco.ibpm.kafka;

import com.cisco.ibpm.data.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;

public class IBPMConsumer extends KafkaHelper {
	
	private List<String> results = null;
	private List<Message> resultObjects = null;
	
	
	public IBPMConsumer()
	{
		results = new ArrayList<String>();
		resultObjects = new ArrayList<Message>();
	}
			
	
    @Override
	public void init( String serverList, String groupId )
	{
	    // The group id decides whose committed offsets are used, so consumers in different groups
	    // each receive every record of the topic.
	    super.init( serverList, "CONSUMER", groupId );
	}
    
    public void subscribe( String topicName )
    {
    	// A Kafka subscribe replaces any earlier subscription, so only the most recent topic is
    	// read.
    	this.getConsumer().subscribe(Arrays.asList( topicName ));
    }
	
    public void printMessage()
    {
	   // Waits up to 200 ms for records; an empty batch prints nothing but still commits.
	   ConsumerRecords<String, String> records = this.getConsumer().poll(200);
	   for ( ConsumerRecord<String, String> record : records)
	   {
		  System.out.printf("offset = %d, key = %s, value = %s\n", record.offset(), record.key(),
	              record.value());
	   }
	   
       this.getConsumer().commitSync();
    }
    
    public ArrayList<String> getMessageArray()
    {
	   ConsumerRecords<String, String> records = this.getConsumer().poll(200);
	   // results is cleared to null by closeConsumer() and cleanAndsync()
	   if ( results == null )
		  results = new ArrayList<String>();
	   for ( ConsumerRecord<String, String> record : records)
	   {
		  results.add(record.value());
	   }
	   
       // Commits the offsets from the poll above, so this group is not sent these records again.
       this.getConsumer().commitSync();
       // The returned list is the shared results field itself, so it also holds values from
       // earlier calls made since the last clear.
       return (ArrayList<String>) results;
    }
    
    public ArrayList<Message> getMessage()
    {
    	// A 100 ms poll; when no records arrive the method still returns an empty list.
    	ConsumerRecords<String, String> records = this.getConsumer().poll(100);

    	// A new list on each call means earlier results are not carried into this one.
    	resultObjects = new ArrayList<Message>();
    	
 	    Message mesg=null;
		if ( records != null ) {
		   for ( ConsumerRecord<String, String> record : records)
		   {
			  mesg = new Message();
			  mesg.setOffset( record.offset());
			  mesg.setKey(  record.key());
			  mesg.setValue(  record.value());
			  
			  if ( resultObjects == null) {
				  System.out.println("I got null ");
				  return null;
			  }
              resultObjects.add( mesg );
		   }
		}
	   
	   this.getConsumer().commitSync();
	   if ( resultObjects != null)
           return (ArrayList<Message>) resultObjects;
	   else 
	       return null;
    }
    
   
    public static void main( String args[] )
    {
       IBPMConsumer test = new IBPMConsumer();
       System.out.println("Group 1 : ");
       test.init("node-b6.example:9092,node-b7.example:9092,node-b8.example:9092", "group1");
       test.subscribe("ibpmtest");
       ArrayList<String> list = test.getMessageArray(); 
       for( int i=0; i<list.size(); i++) {
    	   System.out.println( "Value : " + list.get(i) );
       }
       
       test.closeConsumer();
       
       System.out.println("Group 2 : ");
       // Reuses the closed consumer object by running init again with another broker list and the
       // same group id, then subscribing to a different topic.
       test.init("node-a6.example:9092,node-a7.example:9092,node-a8.example:9092", "group1");
       test.subscribe("stagetest");
       list = test.getMessageArray(); 
       for( int i=0; i<list.size(); i++) {
    	   System.out.println( "Value : " + list.get(i) );
       }
       
       test.closeConsumer();

    }
    
    public void closeConsumer()
    {
       if ( this.getConsumer() != null)
     	  this.getConsumer().close();
       
      // Dropping both lists lets the next getMessageArray start from an empty list.
      resultObjects = null;
      results = null;
    }
    
    public void cleanAndsync()
    {
       resultObjects = new ArrayList<Message>();
       if ( this.getConsumer() != null)
           this.getConsumer().commitSync();
       
       // The list created above is replaced by null right after the commit, so resultObjects stays
       // null until the next getMessage.
       resultObjects = null;
       results = null;
    }
}
