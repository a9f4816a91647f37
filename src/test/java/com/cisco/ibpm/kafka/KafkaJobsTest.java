/*
 * Runs the producer, consumer and ping programs end to end against a live broker and checks keys,
 * values, offsets and committed positions, or what the programs print. Each test writes to a topic
 * named with a nanoTime suffix, so it reads only its own records and the first record sits at
 * offset 0. printed captures System.out around one job, and untilPrinted gathers that text over
 * repeated rounds. Consumers are closed when a test ends so that later members of the same group
 * are not held up.
 */
package com.cisco.ibpm.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ibpm.data.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.junit.jupiter.api.Test;

/**
 * Runs the jobs against the broker that kafka/start-broker runs; the programs' broker names reach
 * it through kafka/hosts. A consumer's first poll after it joins may be empty, so reads repeat the
 * job's own call up to ten times.
 */
class KafkaJobsTest {

	static final String BROKER = "localhost:9092";

	interface Job {
		void run() throws Exception;
	}

	static String printed( Job job ) throws Exception
	{
		// The old stream is kept and restored in finally, so a job that throws does not leave
		// System.out redirected for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut( new PrintStream( buf, true ) );
		try {
			job.run();
		} finally {
			System.setOut( out );
		}
		return buf.toString();
	}

	/** Repeats a round until all it printed holds every expected text, ten rounds at most. */
	static void untilPrinted( Job round, String... expected ) throws Exception
	{
		String all = "";
		// The text is gathered across rounds, so expected texts may show up in different rounds;
		// for example, round one prints "Group 1" and round two prints "Group 2", and the check
		// still passes.
		for( int i = 0; i < 10 && !holdsAll( all, expected ); i++ ) {
			all += printed( round );
		}
		// The whole captured text is the failure message, so a failed run shows what was actually
		// printed.
		assertTrue( holdsAll( all, expected ), all );
	}

	static boolean holdsAll( String all, String... expected )
	{
		// With no expected texts this returns true, and untilPrinted then runs no round at all.
		for( String e : expected ) {
			if ( !all.contains( e ) )
				return false;
		}
		return true;
	}

	static String newTopic( String name )
	{
		// A fresh topic per call means records left by earlier runs cannot be read back.
		return name + "-" + System.nanoTime();
	}

	static IBPMConsumer consumer( String topic )
	{
		IBPMConsumer consumer = new IBPMConsumer();
		consumer.init( BROKER, topic );
		consumer.subscribe( topic );
		return consumer;
	}

	static void send( String topic, String payload ) throws Exception
	{
		IBPMProducer producer = new IBPMProducer();
		producer.init( BROKER );
		producer.send( topic, payload );
		producer.closeProducer();
	}

	static Long committed( IBPMConsumer consumer, String topic )
	{
		// Only partition 0 is queried, so these checks take the new topic to have a single
		// partition.
		TopicPartition partition = new TopicPartition( topic, 0 );
		OffsetAndMetadata offset = consumer.getConsumer().committed( Set.of( partition ) ).get( partition );
		// Null means the group has committed nothing for the partition yet.
		return offset == null ? null : offset.offset();
	}

	@Test
	void sendWithAndWithoutKeyIsReadBackAsMessages() throws Exception
	{
		String topic = newTopic( "send" );
		IBPMProducer producer = new IBPMProducer();
		producer.init( BROKER );
		producer.send( topic, "Test1", "with key" );
		producer.send( topic, "without key" );
		producer.closeProducer();

		IBPMConsumer consumer = consumer( topic );
		List<Message> read = new ArrayList<Message>();
		// Results are added together because one poll may return only part of what was sent, or
		// nothing at all.
		for( int i = 0; i < 10 && read.size() < 2; i++ ) {
			read.addAll( consumer.getMessage() );
		}
		Long offset = committed( consumer, topic );
		consumer.closeConsumer();

		assertEquals( 2, read.size() );
		assertEquals( "Test1", read.get( 0 ).getKey() );
		assertEquals( "with key", read.get( 0 ).getValue() );
		assertNull( read.get( 1 ).getKey() );
		assertEquals( "without key", read.get( 1 ).getValue() );
		assertEquals( read.get( 0 ).getOffset() + 1, read.get( 1 ).getOffset() );
		// The committed offset is the next one to read; records at offsets 0 and 1 give 2.
		assertEquals( read.get( 1 ).getOffset() + 1, offset );
	}

	/** Calls getMessageArray until it holds count values, ten calls at most. */
	static List<String> valuesUntil( IBPMConsumer consumer, int count )
	{
		List<String> values = new ArrayList<String>();
		for( int i = 0; i < 10 && values.size() < count; i++ ) {
			// Each call's list replaces the last rather than being appended, because the test
			// expects getMessageArray to return every value kept so far.
			values = consumer.getMessageArray();
		}
		return values;
	}

	@Test
	void getMessageArrayKeepsValuesUntilCleanAndsync() throws Exception
	{
		String topic = newTopic( "array" );
		send( topic, "one" );
		IBPMConsumer consumer = consumer( topic );
		valuesUntil( consumer, 1 );
		send( topic, "two" );
		assertEquals( List.of( "one", "two" ), valuesUntil( consumer, 2 ) );

		// After this call the next list is expected to hold only values read later, here just
		// "three".
		consumer.cleanAndsync();
		send( topic, "three" );
		List<String> values = valuesUntil( consumer, 1 );
		consumer.closeConsumer();
		assertEquals( List.of( "three" ), values );
	}

	@Test
	void printMessageCommitsWhatItPrinted() throws Exception
	{
		String topic = newTopic( "print" );
		send( topic, "printed" );
		IBPMConsumer consumer = consumer( topic );
		untilPrinted( consumer::printMessage, "offset = 0, key = null, value = printed" );
		Long offset = committed( consumer, topic );
		consumer.closeConsumer();
		// The record printed at offset 0 should leave the committed position at 1.
		assertEquals( 1, offset );
	}

	@Test
	void emanPingsUntilItReadsBackEmanOk() throws Exception
	{
		Eman eman = new Eman();
		eman.init( BROKER );
		String resp = null;
		// The loop stops at the first "EMAN OK"; if all ten pings miss, the last response is
		// asserted and fails.
		for( int i = 0; i < 10 && !"EMAN OK".equals( resp ); i++ ) {
			resp = eman.ping();
		}
		eman.close();
		assertEquals( "EMAN OK", resp );
	}

	@Test
	void eman2PingReadsBackEmanOk() throws Exception
	{
		String value = "FAILED";
		// Each of the three tries builds a new Eman2 and stops once ping returns anything other
		// than "FAILED".
		for( int i = 0; i < 3 && "FAILED".equals( value ); i++ ) {
			Eman2 eman2 = new Eman2();
			eman2.init( BROKER );
			value = eman2.ping();
			// Eman2 has no close; a consumer left in iBPMSupport would hold up the next try
			Field consumer = Eman2.class.getDeclaredField( "consumer" );
			consumer.setAccessible( true );
			( (IBPMConsumer) consumer.get( eman2 ) ).closeConsumer();
		}
		assertEquals( "EMAN OK", value );
	}

	@Test
	void producerMainIsReadByConsumerMain() throws Exception
	{
		// The two mains take no arguments, so null stands in for the argument array.
		IBPMProducer.main( null );
		untilPrinted( () -> IBPMConsumer.main( null ), "Value : some test" );
	}

	@Test
	void testDevRoundIsReadByBothGroups() throws Exception
	{
		TestDev t = new TestDev();
		untilPrinted( () -> {
			t.testProducer();
			t.testConsumer();
		}, "Group 1 : \noffset", "Group 2 : \noffset", "value :my text here from dev - with key Test1",
				"key : null value :some test from dev - without key" );
	}

	/**
	 * Sets up a program's kept consumer, runs its rounds until they print every expected text, then
	 * closes that consumer so that the next member of its group does not wait for it.
	 */
	static void roundsOfKeptConsumer( Job setup, Job producer, Job consumer, Supplier<IBPMConsumer> kept,
			String... expected ) throws Exception
	{
		setup.run();
		try {
			untilPrinted( () -> {
				producer.run();
				consumer.run();
			}, expected );
		} finally {
			// The supplier reads the kept consumer only at this point, after setup has run, and
			// the finally block closes it even when the rounds fail.
			kept.get().closeConsumer();
		}
	}

	@Test
	void testProdRoundReadsBackEmanOk() throws Exception
	{
		TestProd t = new TestProd();
		roundsOfKeptConsumer( t::setup, t::testProducer, t::testConsumer, () -> t.test, "value :EMAN OK" );
	}

	@Test
	void testStageRoundReadsBackItsFiveRecords() throws Exception
	{
		TestStage t = new TestStage();
		roundsOfKeptConsumer( t::setup, t::testProducer, t::testConsumer, () -> t.test,
				"key : Test1 value :my text from stage here with key Test1", "value :some test from stage without key A",
				"value :some test from stage without key B", "value :some test from stage without key C",
				"value :some test from stage without key D" );
	}

	@Test
	void testStage2RoundReadsBackEmanOk() throws Exception
	{
		TestStage2 t = new TestStage2();
		roundsOfKeptConsumer( t::setup, t::testProducer, t::testConsumer, () -> t.test, "value :EMAN OK" );
	}
}
