package com.cisco.ibpm.kafka;

import java.util.Properties;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Makes a String producer ("PRODUCER" mode) or a String consumer in a group ("CONSUMER" mode) on
 * the given broker list. Every init makes a new client.
 */
public class KafkaHelper {

	private KafkaProducer<String, String> producer = null;
	private KafkaConsumer<String, String> consumer = null;

	public void init( String serverList, String mode )
	{
		init( serverList, mode, null );
	}

	public void init( String serverList, String mode, String groupId )
	{
		Properties props = new Properties();
		props.put( "bootstrap.servers", serverList );

		if ( "PRODUCER".equals( mode ) ) {
			props.put( "key.serializer", StringSerializer.class.getName() );
			props.put( "value.serializer", StringSerializer.class.getName() );
			producer = new KafkaProducer<String, String>( props );
		} else if ( "CONSUMER".equals( mode ) ) {
			props.put( "group.id", groupId );
			// a group with no committed offset reads from the first record
			props.put( "auto.offset.reset", "earliest" );
			props.put( "key.deserializer", StringDeserializer.class.getName() );
			props.put( "value.deserializer", StringDeserializer.class.getName() );
			consumer = new KafkaConsumer<String, String>( props );
		}
	}

	public KafkaProducer<String, String> getProducer()
	{
		return producer;
	}

	public KafkaConsumer<String, String> getConsumer()
	{
		return consumer;
	}
}
