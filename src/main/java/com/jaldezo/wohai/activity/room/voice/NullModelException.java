/*
 * Checked exception declared by IVoiceParser.parsingModel, with no fields or message of its own.
 */
package com.jaldezo.wohai.activity.room.voice;

public class NullModelException extends Exception
{
}
