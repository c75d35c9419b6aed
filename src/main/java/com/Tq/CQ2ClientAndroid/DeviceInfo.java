/*
 * Gathers device and network facts for the client from Android system services: Wi-Fi MAC and IPv4
 * address, telephony operator, network and phone type, the phone model, and a string code for the
 * connection kind. Every instance writes the same static context, so the constructor must run
 * before any getter is used. Most getters wrap their work in try/catch and fall back to an empty
 * string, "0" or 0 instead of throwing. getDeviceID prefers an ID pushed in through SetDeviceID
 * and otherwise uses the Wi-Fi MAC, and getDeviceNetMode relies on isFastMobileNetwork to split
 * mobile links into fast and slow codes.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {
	/**
	 * Static, so the context from the most recently constructed instance is the one every instance
	 * uses.
	 */
	private static Context sContext;
	/**
	 * Static as well: a value set through any instance is seen by getDeviceID on every instance.
	 */
	private static String m_strDeviceID = "";	
	public DeviceInfo (Context mContext) {		
		sContext = mContext;
	}    
    
    /**
     * Returns the MAC reported by WifiInfo, or an empty string when the service lookup or call
     * throws, which includes the case where no constructor has set the context yet.
     */
    public String getMac() {
    	String macSerial = "";
		try {
			WifiManager wifiMan = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			macSerial = wifiInfo.getMacAddress();
		} catch (Exception e) {
			macSerial = "";
		}
		return macSerial;
    }

    public void SetDeviceID(String strDeviceID) {
		m_strDeviceID = strDeviceID;
    }

    public String getDeviceID() {
		String macSerial = "";
		// A stored ID is used only when it is non-null and non-empty, so SetDeviceID("") or
		// SetDeviceID(null) switches back to the MAC fallback.
		if ((m_strDeviceID != null) && (m_strDeviceID.length() > 0)) {
			macSerial = m_strDeviceID;
		} else {
			macSerial = getMac();
		}
		return macSerial;
    }
    
    public String getDeviceImsi() {
    	return "";
    }
    
    public String getDeviceImei() {
    	return "";
    }
    
    /**
     * Returns the operator name, or an empty string when there is no telephony service or the call
     * throws.
     */
    public String getNetworkName() {
    	String nwName = "";
		try {
			TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return "";
			}
			nwName = tm.getNetworkOperatorName();
		} catch (Exception e) {
			nwName = "";
		}
		return nwName;	
    }
    
	/**
	 * Returns the raw TelephonyManager network-type constant; 0 is returned both on failure and
	 * for the platform's own unknown value, so a caller cannot tell the two apart.
	 */
	public int getNetworkType() {
		int iNetworkType = 0;
		try {
			TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return 0;
			}
			
			iNetworkType = tm.getNetworkType();
		} catch (Exception e) {
			iNetworkType = 0;
		}
		return iNetworkType;				
	}
	
	public int getPhoneType() {
		int iPhoneType = 0;
		try {
			TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return 0;
			}
			
			iPhoneType = tm.getPhoneType();
		} catch (Exception e) {
			iPhoneType = 0;
		}
		return iPhoneType;						
	}
    
	/**
	 * Encodes the active connection as a string: "10" for Wi-Fi, and "0" when there is no manager,
	 * no active network, a network of another type, or any exception. For mobile links the first
	 * digit is 6 when isFastMobileNetwork is true and 5 otherwise, and the second digit comes from
	 * the IMSI prefix group checked below.
	 */
	public String getDeviceNetMode() {
		String macSerial = "0";
		try {
			ConnectivityManager cm =
					(ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return "0";
			}
			
			NetworkInfo niActive = cm.getActiveNetworkInfo();
			if (niActive == null) {
				return "0";
			}
			
			if (ConnectivityManager.TYPE_WIFI == niActive.getType()) {
				macSerial = "10";
			} else {
				if (ConnectivityManager.TYPE_MOBILE == niActive.getType()) {
					TelephonyManager tm =
						(TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);				
					if (tm == null) {
						return "0";
					}
					String imsi =  tm.getSubscriberId();
					
					boolean fastNet = isFastMobileNetwork(sContext);
					// A null IMSI is treated like an unmatched prefix, giving second digit 0.
					// Example: an IMSI starting "46001" on LTE gives "61", the same SIM on EDGE
					// gives "51", and an IMSI starting "46007" on UMTS gives "63".
					if (imsi != null) {
						if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
							if (fastNet) {
								macSerial = "63";
							} else {
								macSerial = "53";
							}
						} else if (imsi.startsWith("46001")) {
							if (fastNet) {
								macSerial = "61";
							} else {
								macSerial = "51";
							}
						} else if (imsi.startsWith("46003")) {
							if (fastNet) {
								macSerial = "62";
							} else {
								macSerial = "52";
							}
						} else {
							if (fastNet) {
								macSerial = "60";
							} else {
								macSerial = "50";
							}
						}
					} else {
						if (fastNet) {
							macSerial = "60";
						} else {
							macSerial = "50";
						}
					}
				} else {
					macSerial = "0";					
				}
			}
		} catch (Exception e) {
			macSerial = "0";
		}
		return macSerial;	
    }     
       
	/**
	 * EVDO, HSPA-family, UMTS, EHRPD and LTE count as fast; 1xRTT, CDMA, EDGE, GPRS, UNKNOWN and
	 * any type not listed fall to false, as does a missing telephony service.
	 */
	private boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager == null) {
			return false;
		}

		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return false;
		}
    }    
	
	/**
	 * Prefers the Wi-Fi address. WifiInfo reports 0 when Wi-Fi has no address, and that case falls
	 * back to scanning every network interface instead.
	 */
	public String getDeviceIP() {
		String strDeviceIP = "";
		try {
			WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				return "";
			}
			
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				return "";
			}
			
			int ip = wifiInfo.getIpAddress();
			if (ip == 0) {
				return getLocalIpAddressV4();
			}
			
			strDeviceIP = intToIp(ip);
		} catch (Exception e) {
			strDeviceIP = "";
		}

		return strDeviceIP;
	}
	
	/**
	 * The Wi-Fi address int holds the first octet in its lowest byte, so bytes are read from low
	 * to high. Example: 0x0100A8C0 gives 192.168.0.1.
	 */
	private String intToIp(int i) {
    	return (i & 0xFF ) + "." + ((i >> 8 ) & 0xFF) + "." + ((i >> 16 ) & 0xFF) + "."  + (i >> 24 & 0xFF);
    }
	
	private String getLocalIpAddressV4() {  
        try {
    		for (Enumeration<NetworkInterface> networkInterfaceEnum = NetworkInterface.getNetworkInterfaces(); networkInterfaceEnum.hasMoreElements();) {
                NetworkInterface networkInterface = networkInterfaceEnum.nextElement();
                for (Enumeration<InetAddress> inetAddressEnum = networkInterface.getInetAddresses(); inetAddressEnum.hasMoreElements();) {
                    InetAddress inetAddress = inetAddressEnum.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        
        return "127.0.0.1";
    } 
	
    /**
     * Unlike getMac, returns a fixed message instead of null when Wi-Fi reports no MAC, and an
     * empty string when the manager or connection info is missing or a call throws.
     */
    public String getLocalMacAddress() {  
    	String strMac = "";
    	
		try {
			WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				return "";
			}

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				return "";
			}

			String macAddress = wifiInfo.getMacAddress();
			if (null == macAddress) {
				return "Device dont have mac address";
			}

			strMac = macAddress;
		} catch (Exception e) {
			strMac = "";
		}
		
		return strMac;
    }
    
    public String getOsBuildModel() {
    	return Build.MODEL;
    }
}
