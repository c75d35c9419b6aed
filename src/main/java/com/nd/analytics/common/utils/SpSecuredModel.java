/*
 * Keeps key/value pairs as one JSON object in a private file named fileName under the app's files
 * directory, passing the text through AesCipher on the way in and out. Every read and write parses
 * the whole file again: put and remove read, decrypt, change one key, encrypt and rewrite it,
 * while the getters go through get. When asked, get first moves an old SharedPreferences XML store
 * of the same name into the new file and deletes the XML. Methods that touch the file lock on the
 * instance, so two instances with the same name do not lock each other out.
 */
package com.nd.analytics.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.analytics.common.utils.crypto.AesCipher;
import com.nd.analytics.common.utils.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * SharedPreferences的加密存储类
 * 
 * 
 */
public class SpSecuredModel
{
	/**
	 * Chooses whether text goes through AesCipher; nothing in this class changes it from true.
	 */
	private boolean isSecured = true;
	/**
	 * Names both the private file and the older SharedPreferences store that get can move into it.
	 */
	private String fileName;

	public SpSecuredModel(final String name)
	{
		fileName = name;
	}// end SpSecuredModel()

	/**
	 * If decryption fails, for example because the file holds plain JSON, the input comes back
	 * unchanged so it can still be parsed.
	 */
	private String decrypt(final String params)
	{
		if (isSecured)
		{
			try
			{
				return AesCipher.decrypt(params);
			} catch (final Exception e)
			{
				// ignore
			}// end try-catch
		}// end if

		return params;
	}// end decrypt()

	/**
	 * AesCipher.encrypt catches its own errors and returns an empty string, so a failed encryption
	 * gives "" here, not params.
	 */
	private String encrypt(final String params)
	{
		if (isSecured)
		{
			try
			{
				return AesCipher.encrypt(params);
			} catch (final Exception e)
			{
				// ignore
			}// end try-catch
		}// end if

		return params;
	}// end encrypt()

	/**
	 * With hasSpDate set and the old XML present, all its entries are written as encrypted JSON
	 * over the new file, and the key's value is returned if present; otherwise the new file is
	 * read.
	 */
	private synchronized Object get(final Context context, final String key, final Object defValue,
			final boolean hasSpDate)
	{
		final File file = getFile(context);
		if (hasSpDate)// 表示会有SP数据存在
		{
			final File spFile = getFileSp(context);
			if (spFile != null && spFile.exists())// 表示拥有旧的SP文件
			{
				final SharedPreferences sharedPreference = context.getSharedPreferences(fileName,
						Context.MODE_PRIVATE);

				Object value;
				final Map<String, ?> map = sharedPreference.getAll();
				if (map == null || map.isEmpty())
				{
					value = null;
				} else
				{
					try
					{
						final JSONObject jsonObject = new JSONObject(map);
						// This overwrites whatever the new file held before, so the old store's
						// entries replace it.
						FileUtils.writeFile(file, encrypt(jsonObject.toString()));

						if (jsonObject.has(key))
						{
							value = jsonObject.opt(key);
						} else
						{
							value = null;
						}// end if-else
					} catch (final Exception e)
					{
						// Returns before the delete below, so the XML stays and the move is tried
						// again on the next call.
						final Object legacy = map.get(key);
						return legacy != null ? legacy : defValue;
					}// end try-catch
				}// end if

				// Deleted even when the key was missing or the store was empty, so later calls
				// skip the move and read the file just written.
				spFile.delete();//删除旧的SP文件
				if (value != null)// 表示旧数据存在
				{
					return value;
				}// end if
			}// end if
		}// end if

		final String str = FileUtils.readFile(file);
		// Null or empty text, from a missing or empty file, gives defValue.
		if (TextUtils.isEmpty(str))
		{
			return defValue;
		} else
		{
			try
			{
				final JSONObject json = new JSONObject(decrypt(str));
				// opt gives null for a missing key, not defValue; the typed getters turn that null
				// into their default.
				return json.opt(key);
			} catch (final Exception e)
			{
				return defValue;
			}// end try-catch
		}// end if
	}// end get()

	private File getFile(final Context context)
	{
		// openFileOutput in writeFile writes into this same directory, so reads and writes reach
		// the same file only while fileName has no path separator.
		return FileUtils.getFile(context.getFilesDir() + "/" + fileName);
	}// end getFile()

	private File getFileSp(final Context context)
	{
		// Builds by hand the path of the XML file that getSharedPreferences(fileName) in get
		// reads.
		return FileUtils.getFile("/data/data/" + context.getPackageName() + "/shared_prefs/"
				+ fileName + ".xml");
	}// end getFileSp()

	/**
	 * Copies only the top level: nested objects and arrays stay as org.json values. A null input
	 * gives null.
	 */
	private Map<String, Object> jsonTopMap(final JSONObject jsonObject)
	{
		if (jsonObject == null)
		{
			return null;
		} else
		{
			final Iterator<String> iterator = jsonObject.keys();
			final Map<String, Object> data = new HashMap<String, Object>();

			while (iterator.hasNext())
			{
				final String key = iterator.next();
				data.put(key, jsonObject.opt(key));
			}// end while

			return data;
		}// end if
	}// end jsonTopMap()

	/**
	 * Text that cannot be decrypted and parsed is replaced by a fresh object, so the file is
	 * rewritten holding only this key.
	 */
	private synchronized void put(final Context context, final String key, final Object value)
	{
		final String result = FileUtils.readFile(getFile(context));

		JSONObject json;
		if (TextUtils.isEmpty(result))
		{
			json = null;
		} else
		{
			try
			{
				json = new JSONObject(decrypt(result));
			} catch (final Exception e)
			{
				json = null;
			}// end try-catch
		}// end if

		if (json == null)
		{
			json = new JSONObject();
		}// end if

		try
		{
			// org.json removes the key when value is null, and throws for a NaN or infinite
			// double; the catch then skips the write.
			json.put(key, value);
			writeFile(context, encrypt(json.toString()));
		} catch (final Exception e)
		{
			// ignore;
		}// end try-catch
	}// end put()

	private void writeFile(final Context context, final String json)
	{
		FileOutputStream fos = null;

		try
		{
			// MODE_PRIVATE truncates, so the whole file is replaced each time. Errors are printed
			// and otherwise dropped.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(json.getBytes());
		} catch (final Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (final Exception e)
				{
				}// end try-catch
			}// end if
		}// end try-catch
	}// end writeFile()

	/**
	 * Deletes only the JSON file; a leftover XML store can still be moved in by a later get with
	 * hasSpData set.
	 */
	public synchronized void clear(final Context context)
	{
		final File file = getFile(context);
		if (file != null)
		{
			file.delete();
		}// end if
	}// end clear()

	/**
	 * A missing or unreadable file counts as holding no keys, so the answer is false.
	 */
	public synchronized boolean contains(final Context context, final String key)
	{
		JSONObject json;
		final String result = FileUtils.readFile(getFile(context));
		if (TextUtils.isEmpty(result))
		{
			json = null;
		} else
		{
			try
			{
				json = new JSONObject(decrypt(result));
			} catch (final Exception e)
			{
				json = null;
			}// end try-catch
		}// end if

		if (json == null)
		{
			json = new JSONObject();
		}// end if

		try
		{
			return json.has(key);
		} catch (final Exception e)
		{
		}// end try-catch

		return false;
	}// end contains()

	/**
	 * Always returns a new map; it is empty when the file is missing or unreadable.
	 */
	public synchronized Map<String, ?> getAll(final Context context)
	{
		JSONObject json;
		final String result = FileUtils.readFile(getFile(context));
		if (TextUtils.isEmpty(result))
		{
			json = null;
		} else
		{
			try
			{
				json = new JSONObject(decrypt(result));
			} catch (final Exception e)
			{
				json = null;
			}// end try-catch
		}// end if

		if (json == null)
		{
			return new HashMap<String, Object>();
		} else
		{
			return jsonTopMap(json);
		}// end if
	}// end getAll()

	public boolean getBoolean(final Context context, final String key, final boolean defValue,
			final boolean hasSpData)
	{
		final Object object = get(context, key, defValue, hasSpData);
		// Only a Boolean counts: a stored string such as "true" gives defValue.
		if (object == null || !(object instanceof Boolean))
		{
			return defValue;
		} else
		{
			return ((Boolean) object).booleanValue();
		}// end if
	}// end getBoolean()

	public double getDouble(final Context context, final String key, final double defValue,
			final boolean hasSpData)
	{
		final Object object = get(context, key, defValue, hasSpData);
		double value;
		try
		{
			// Goes through text, so a stored Integer 3 becomes "3" and then 3.0; a missing key
			// gives "null", which fails to parse and yields defValue.
			value = Double.parseDouble(String.valueOf(object));
		} catch (final Exception e)
		{
			value = defValue;
		}// end try-catch

		return value;
	}// end getDouble()

	public float getFloat(final Context context, final String key, final float defValue,
			final boolean hasSpData)
	{
		final Object object = get(context, key, defValue, hasSpData);
		float value;
		try
		{
			// After a reload, org.json reads a stored float such as 1.5 back as a Double; parsing
			// its text still gives 1.5f.
			value = Float.parseFloat(String.valueOf(object));
		} catch (final Exception e)
		{
			value = defValue;
		}// end try-catch

		return value;
	}// end getFloat()

	public int getInt(final Context context, final String key, final int defValue,
			final boolean hasSpData)
	{
		final Object object = get(context, key, defValue, hasSpData);
		int value;
		try
		{
			// A stored 3.0 becomes "3.0", which parseInt rejects, giving defValue; so does a long
			// outside the int range.
			value = Integer.parseInt(String.valueOf(object));
		} catch (final Exception e)
		{
			value = defValue;
		}// end try-catch

		return value;
	}// end getInt()

	public long getLong(final Context context, final String key, final long defValue,
			final boolean hasSpData)
	{
		final Object object = get(context, key, defValue, hasSpData);
		long value;
		try
		{
			// Text such as "123" or a stored Integer both parse; "1.5" fails and gives defValue.
			value = Long.parseLong(String.valueOf(object));
		} catch (final Exception e)
		{
			value = defValue;
		}// end try-catch
		return value;
	}// end getLong()

	public String getString(final Context context, final String key, final String defValue,
			final boolean hasSpData)
	{
		final Object object = get(context, key, defValue, hasSpData);
		// Only a String counts: a stored number gives defValue rather than its text.
		if (object == null || !(object instanceof String))
		{
			return defValue;
		} else
		{
			return (String) object;
		}// end if
	}// end getString()

	public void putBoolean(final Context context, final String key, final boolean value)
	{
		put(context, key, Boolean.valueOf(value));
	}// end putBoolean()

	public void putDouble(final Context context, final String key, final double value)
	{
		put(context, key, Double.valueOf(value));
	}// end putDouble()

	public void putFloat(final Context context, final String key, final float value)
	{
		put(context, key, Float.valueOf(value));
	}// end putFloat()

	public void putInt(final Context context, final String key, final int value)
	{
		put(context, key, Integer.valueOf(value));
	}// end putInt()

	public void putLong(final Context context, final String key, final long value)
	{
		put(context, key, Long.valueOf(value));
	}// end putLong()

	public void putString(final Context context, final String key, final String value)
	{
		put(context, key, value);
	}// end putString()

	/**
	 * The file is rewritten even when the key was absent; with no file, this writes an encrypted
	 * empty object.
	 */
	public synchronized void remove(final Context context, final String key)
	{
		JSONObject jsonObject;

		final String result = FileUtils.readFile(getFile(context));
		if (TextUtils.isEmpty(result))
		{
			jsonObject = null;
		} else
		{
			try
			{
				jsonObject = new JSONObject(decrypt(result));
			} catch (final Exception e)
			{
				jsonObject = null;
			}// end try-catch
		}// end if

		if (jsonObject == null)
		{
			jsonObject = new JSONObject();
		}// end if

		try
		{
			jsonObject.remove(key);
			writeFile(context, encrypt(jsonObject.toString()));
		} catch (final Exception e)
		{
			// Ignore
		}// end try-catch
	}// end remove()
}// end class
