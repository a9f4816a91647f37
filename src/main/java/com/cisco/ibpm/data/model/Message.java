package com.cisco.ibpm.data.model;

/**
 * One record read from Kafka: its offset, key and value.
 */
public class Message {

	private long offset;
	private String key = null;
	private String value = null;

	public long getOffset()
	{
		return offset;
	}

	public void setOffset( long offset )
	{
		this.offset = offset;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey( String key )
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue( String value )
	{
		this.value = value;
	}
}
