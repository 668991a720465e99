/*
 * Four static methods take an AudioSink listener, optionally with a long or an exception; each
 * body is empty, so calls have no effect.
 */
package com.google.android.exoplayer2.audio;

public final class RqyxrR
{

	public static void AKshyI(AudioSink.Listener listener, long d)
	{

	}

	public static void Jno3EI(
			AudioSink.Listener listener, long n)
	{

	}

	public static void MYEc9S(AudioSink.Listener listener)
	{

	}

	public static void bjzzJV(
			AudioSink.Listener listener, Exception exception)
	{

	}


}
