/*
 * Mutable 2D float vector. set and add change the receiver and return it for chaining, while
 * subtract, normalize and angleBetween return new instances, so stored instances may change later.
 */
package com.belvevik.warp;

public class Vector2
{
	private float x;
	private float y;
	
	public Vector2()
	{
		
	}
	
	public Vector2(Vector2 otherVector)
	{
		x = otherVector.x;
		y = otherVector.y;
	}
	
	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public float getX()
	{
		return x;
	}
	
	public float getY()
	{
		return y;
	}
	
	public float length()
	{
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public Vector2 set(Vector2 otherVector)
	{
		this.x = otherVector.getX();
		this.y = otherVector.getY();
		
		return this;
	}
	
	public Vector2 set(float x, float y)
	{
		this.x = x;
		this.y = y;
		
		return this;
	}
	
	public Vector2 add(Vector2 otherVector)
	{
		x += otherVector.getX();
		y += otherVector.getY();
		
		return this;
	}
	
	public static Vector2 subtract(Vector2 v1, Vector2 v2)
	{
		return new Vector2(v1.x - v2.x, v1.y - v2.y);
	}
	
	/**
	 * Returns the angle of v2 minus the angle of v1, in radians and not wrapped, so results range
	 * from -2π to 2π. For example, (1, 0) to (0, 1) gives π/2.
	 */
	public static float angleBetween(Vector2 v1, Vector2 v2)
	{
		Vector2 normalized1 = normalize(v1);
		Vector2 normalized2 = normalize(v2);
		
		return (float) (Math.atan2(normalized2.y, normalized2.x) - Math.atan2(normalized1.y, normalized1.x));
	}
	
	public static Vector2 normalize(Vector2 v)
	{
		Vector2 normalizedVector;
		
		float length = v.length();
		
		// A zero vector normalises to (0, 0), which atan2 reads as angle 0.
		if (length == 0.0f)
			normalizedVector = new Vector2();
		else
			normalizedVector = new Vector2(v.x / length, v.y / length);
		
		return normalizedVector;
	}
	
	public String toString()
	{
		return String.format("(%.4f, %.4f)", x, y);
	}

}
