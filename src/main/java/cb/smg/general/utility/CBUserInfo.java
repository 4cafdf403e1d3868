package cb.smg.general.utility;

/**
 * This class holds user info for execution.
 * 
 *
 */
public class CBUserInfo 
{
	/**
	 * Filled from a bag by setUserInfo. The setters below change single fields only.
	 */
	private String kullaniciKodu; 
	private String anaBirimKodu; 
	private String altBirimKodu;  	
	private String kanalKodu; 
	private String giseNo; 
	private String islemAnaBirimKodu; 
	private String islemAltBirimKodu; 
	private String kullaniciUnvani; 
	private String uygKodu; 	
	private String aygKodu; 
	private String emergency; 
	private String kullaniciInitial;	
	private String organizasyonTipKodu;
	private String subeTipKodu;
	private String clientIP;
	private boolean isGiseYetkilisi;
	private boolean isFomer;
	private boolean isSubeKullanicisi;
	private boolean isBaskaSubeAdina;
	private boolean branchSelected;
	private String subeGrupKodu;
	
	
	/**
	 * Returns the aygKodu.
	 * @return String Authority level
	 */
	public String getAygKodu() 
	{
		return aygKodu;
	}

	
	public void setUserInfo(CBBag bag )
	{
	
		// All fields are reset first, so a key missing from this bag never leaves a value from an
		// earlier call.
		kullaniciKodu = null;
		anaBirimKodu = null;
		altBirimKodu = null;
		kanalKodu = null;
		giseNo = null;
		islemAltBirimKodu = null;
		islemAnaBirimKodu = null;
		kullaniciUnvani = null;			
		uygKodu = null;			
		aygKodu = null;
		emergency = null;
		kullaniciInitial = null;
		organizasyonTipKodu = null;
		subeTipKodu = null;
		clientIP = null;
		isFomer=false;
		isGiseYetkilisi = false;
		branchSelected = false;
		isBaskaSubeAdina = false;
		isSubeKullanicisi = false;
		subeGrupKodu = null;
	
	
		// A CBException stops reading. Fields before the failing key keep their values, later ones
		// stay reset, and keys already removed stay removed.
		try
		{	
			// Each key found is copied and then removed, so the caller's bag loses these entries.
			if(bag.existsBagKey(4793))
			{
				kullaniciKodu = bag.get(4793).toString();
				bag.remove(4793);
			}							
			if(bag.existsBagKey(4790))
			{
				anaBirimKodu = bag.get(4790).toString();
				bag.remove(4790);
			}				
			if(bag.existsBagKey(4789))
			{
				altBirimKodu = bag.get(4789).toString();
				bag.remove(4789);
			}						
			if(bag.existsBagKey(4792))
			{
				kanalKodu = bag.get(4792).toString();
				bag.remove(4792);
			}
			// Read after 4792, so when both keys are present this value wins.
			if(bag.existsBagKey(1278))
			{
				kanalKodu = bag.get(1278).toString();
				bag.remove(1278);
			}							
			if(bag.existsBagKey(4794))
			{
				kullaniciUnvani = bag.get(4794).toString();
				bag.remove(4794);
			}							
			if(bag.existsBagKey(4791))
			{
				giseNo= bag.get(4791).toString();
				bag.remove(4791);
				// Only a giseNo other than "XXXXX" sets isGiseYetkilisi. A missing key leaves it
				// false.
				if (!giseNo.equals("XXXXX")) {
					isGiseYetkilisi = true;
				}
			}	
			if(bag.existsBagKey(5618))
			{
				islemAnaBirimKodu= bag.get(5618).toString();
				bag.remove(5618);
			}	
			if(bag.existsBagKey(5617))
			{
				islemAltBirimKodu= bag.get(5617).toString();
				bag.remove(5617);
			}	
			if(bag.existsBagKey(8238))
			{
				uygKodu= bag.get(8238).toString();
				bag.remove(8238);
			}												
			if(bag.existsBagKey(8235))
			{
				aygKodu= bag.get(8235).toString();
				bag.remove(8235);
			}							
			if(bag.existsBagKey(8236))
			{
				emergency = bag.get(8236).toString();
				bag.remove(8236);
			}							
			if(bag.existsBagKey(8237))
			{
				kullaniciInitial= bag.get(8237).toString();
				bag.remove(8237);
			}		
			if(bag.existsBagKey(8394))
			{
				organizasyonTipKodu= bag.get(8394).toString();
				bag.remove(8394);
			}							
			if(bag.existsBagKey(8395))
			{
				subeTipKodu= bag.get(8395).toString();
				bag.remove(8395);
			}			
			if(bag.existsBagKey(8393))
			{
				clientIP= bag.get(8393).toString();
				bag.remove(8393);
			}
			if (bag.existsBagKey(8460))
			{	
				// Flags whose keys are absent stay false from the reset above.
				isFomer = bag.get(8460).toBoolean();
				bag.remove(8460);
			}
			if (bag.existsBagKey(8932))
			{	
				isBaskaSubeAdina = bag.get(8932).toBoolean();
				bag.remove(8932);
			}
			if (bag.existsBagKey(8603))
			{	
				isSubeKullanicisi = bag.get(8603).toBoolean();
				bag.remove(8603);
			}
			if (bag.existsBagKey(8938))
			{	
				branchSelected = bag.get(8938).toBoolean();
				bag.remove(8938);
			}
			if (bag.existsBagKey(10221))
			{	
				subeGrupKodu = bag.get(10221).toString();
				bag.remove(10221);
			}
			if (bag.existsBagKey(10261))
			{	
				// This value goes to SessionLocale and is not kept in this object.
				SessionLocale.setSessionLocale(bag.get(10261).toString());
				bag.remove(10261);
			}
			
			
			
		}	
		catch(CBException ce)
		{
		}		

	}

	/**
	 * Returns the anaBirimKodu.
	 * @return String Master code
	 */
	public String getAnaBirimKodu() 
	{
		return anaBirimKodu;
	}

	/**
	 * Returns the altBirimKodu.
	 * @return String Sub Code
	 */
	public String getAltBirimKodu() 
	{
		return altBirimKodu;
	}

	/**
	 * Returns the emergency.
	 * @return String Emergency Level
	 */
	public String getEmergency() 
	{
		return emergency;
	}

	/**
	 * Returns the giseNo.
	 * @return String Gise Authority Number 
	 */
	public String getGiseNo() 
	{
		return giseNo;
	}

	/**
	 * Returns the islemAltBirimKodu.
	 * @return String Sub code of authority
	 */
	public String getIslemAltBirimKodu() 
	{
		return islemAltBirimKodu;
	}

	/**
	 * Returns the islemAnaBirimKodu.
	 * @return String Master code of authority
	 */
	public String getIslemAnaBirimKodu() 
	{
		return islemAnaBirimKodu;
	}

	/**
	 * Returns the kanalKodu.
	 * @return String Channel code of user
	 */
	public String getKanalKodu() 
	{
		return kanalKodu;
	}

	/**
	 * Returns the kullaniciKodu.
	 * @return String User code
	 */
	public String getKullaniciKodu() 
	{
		return kullaniciKodu;
	}

	/**
	 * Returns the kullaniciUnvani.
	 * @return String User title
	 */
	public String getKullaniciUnvani() 
	{
		return kullaniciUnvani;
	}

	/**
	 * Returns the uygKodu.
	 * @return String Usage code
	 */
	public String getUygKodu() 
	{
		return uygKodu;
	}

	/**
	 * Sets the anaBirimKodu.
	 * @param anaBirimKodu The anaBirimKodu to set
	 */
	public void setAnaBirimKodu(String anaBirimKodu) 
	{
		this.anaBirimKodu = anaBirimKodu;
	}

	/**
	 * Sets the giseNo.
	 * @param giseNo The giseNo to set
	 */
	public void setGiseNo(String giseNo) 
	{
		// Does not update isGiseYetkilisi, which is set only by setUserInfo.
		this.giseNo = giseNo;
	}

	/**
	 * Sets the islemAltBirimKodu.
	 * @param islemAltBirimKodu The islemAltBirimKodu to set
	 */
	public void setIslemAltBirimKodu(String islemAltBirimKodu) 
	{
		this.islemAltBirimKodu = islemAltBirimKodu;
	}

	/**
	 * Sets the islemAnaBirimKodu.
	 * @param islemAnaBirimKodu The islemAnaBirimKodu to set
	 */
	public void setIslemAnaBirimKodu(String islemAnaBirimKodu) 
	{
		this.islemAnaBirimKodu = islemAnaBirimKodu;
	}

	/**
	 * Sets the kanalKodu.
	 * @param kanalKodu The kanalKodu to set
	 */
	public void setKanalKodu(String kanalKodu) 
	{
		this.kanalKodu = kanalKodu;
	}

	/**
	 * Returns the kullaniciInitial.
	 * @return String User Initials
	 */
	public String getKullaniciInitial() 
	{
		return kullaniciInitial;
	}

	/**
	 * Returns the organizasyonTipKodu.
	 * @return String Organization type code
	 */
	public String getOrganizasyonTipKodu() 
	{
		return organizasyonTipKodu;
	}

	/**
	 * Returns the subeTipKodu.
	 * @return String Branch type code
	 */
	public String getSubeTipKodu() 
	{
		return subeTipKodu;
	}

	/**
	 * Returns the clientIP.
	 * @return String clientIP
	 */
	public String getClientIP() 
	{
		return clientIP;
	}

	/**
	 * Returns the gise yetkilisi flag
	 * @return boolean
	 */
	public boolean isGiseYetkilisi() 
	{
		return isGiseYetkilisi;		
	}

	/**
	 * Returns the isFomer.
	 * @return boolean
	 */
	public boolean isFomer() 
	{
		return isFomer;
	}

	/**
	 * Returns the isBaskaSubeAdina.
	 * @return boolean
	 */
	public boolean isBaskaSubeAdina() 
	{
		return isBaskaSubeAdina;
	}

	/**
	 * Sets the isBaskaSubeAdina.
	 * @param isBaskaSubeAdina The isBaskaSubeAdina to set
	 */
	public void setBaskaSubeAdina(boolean isBaskaSubeAdina) 
	{
		this.isBaskaSubeAdina = isBaskaSubeAdina;
	}

	/**
	 * Returns the isSubeKullanicisi.
	 * @return boolean
	 */
	public boolean isSubeKullanicisi() 
	{
		return isSubeKullanicisi;
	}

	/**
	 * Returns the branchSelected.
	 * @return boolean
	 */
	public boolean isBranchSelected() 
	{
		return branchSelected;
	}

	/**
	 * Sets the branchSelected.
	 * @param branchSelected The branchSelected to set
	 */
	public void setBranchSelected(boolean branchSelected) 
	{
		this.branchSelected = branchSelected;
	}

	/**
	 * Returns the subeGrupKodu.
	 * @return String subeGrupKodu
	 */
	public String getSubeGrupKodu() 
	{
		return subeGrupKodu;
	}

	/**
	 * Sets the subeGrupKodu.
	 * @param subeGrupKodu The subeGrupKodu to set
	 */
	public void setSubeGrupKodu(String subeGrupKodu) 
	{
		this.subeGrupKodu = subeGrupKodu;
	}

}
