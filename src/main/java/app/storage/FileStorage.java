/*
 * Writes a JSON array to a file as text and reads a text file back into one string. Both methods
 * report failure through their return value, false or null, instead of throwing, so callers must
 * check for it.
 */
package app.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

import logging.Logger2;

public class FileStorage
{
	public boolean writeMetadata (JSONArray json, File metaDataLocation)
	{
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream (metaDataLocation.toString());
			try
			{
				// getBytes uses the platform default charset, so the bytes on disk depend on the
				// device's default encoding.
				fileOutputStream.write(json.toString().getBytes());
			}
			catch (IOException e)
			{
				fileOutputStream.close();
				// The stream is closed before rethrowing, and the outer catch turns the exception
				// into a false result.
				throw e;
			}
			fileOutputStream.close();
			Logger2.log.debug("Metadata written: " + json.toString());
			return true;
		}
		catch (IOException ignore)
		{
			return false;
		}
	}

	public String readFile (File file)
	{
		try
		{
			InputStream inputStream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder buffer = new StringBuilder();
			String line;
			
			while (true)
			{
				try
				{
					if ((line = reader.readLine()) == null) break;
				}
				catch (IOException e)
				{
					Logger2.log.info("Unable to readFromFile: " + e);
					try { reader.close(); } catch (IOException closeError) { }
					return null;
				}
				// readLine strips line terminators and nothing is added back, so a multi-line file
				// comes back with its lines joined end to end.
				buffer.append(line);
			}
			
			String json = buffer.toString();
			Logger2.log.debug(json);
			try
			{
				reader.close();
				return json;
			}
			catch (IOException e)
			{
				Logger2.log.info("Unable to readFromFile: " + e);
				return null;
			}
		}
		catch (FileNotFoundException e)
		{
			Logger2.log.info("Unable to readFromFile: " + e);
			return null;
		}
	}
}
