/*
 * Thin producer wrapper: init sets up KafkaHelper's producer, either send overload queues a string
 * record for a topic, and closeProducer closes the client. send does not wait on the returned
 * result, so records reach the brokers asynchronously, and closing the Kafka producer waits for
 * pending sends before it returns.
 */
package com.cisco.ibpm.kafka;

import org.apache.kafka.clients.producer.ProducerRecord;

public class IBPMProducer extends KafkaHelper {
		
	public void init( String serverList )
	{
	    super.init( serverList, "PRODUCER");
	}
    
    public void send( String topicQueue, String key, String payload ) 
		throws Exception 
    {
        this.getProducer().send( new ProducerRecord<String, String>(topicQueue,key, payload ) );
    }
    
    public void send( String topicQueue, String payload ) 
    		throws Exception 
    {
      // A null key leaves the choice of partition to the producer's partitioner instead of hashing
      // a key.
      this.getProducer().send( new ProducerRecord<String, String>( topicQueue, null, payload ) );
    }    
    
    public void closeProducer()
    {
    	this.getProducer().close();
    }
    
    public static void main ( String args[] ) throws Exception
    {
    	IBPMProducer test = new IBPMProducer();
    	test.init("node-a1.example:9092,node-a2.example:9092,node-a3.example:9092");
    	test.send("ibpmtest", "Test1", "some test");
    	test.send("ibpmtest", "Test1", "some test");
    	test.send("ibpmtest", "Test1", "some test");
    	test.closeProducer();
    }

}
