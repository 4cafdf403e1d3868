package cb.smg.general.utility;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

 /**
  * Bu sınıf saatin uygun formatta bir databaseye aktarılması ve databaseden gelen bir string 
  * değere göre CBTime sınıfının oluşturulabilmesi için yazılmıştır.
  */
public class CBTime implements Cloneable,Serializable
{
    //Saat
    int hour;
    //Dakika
    int minute;
    //Sanine
    int second ;

    /**
     * Selected through CBSystem. LATE and EARLY fix the clock at the times shown instead of
     * reading the system clock.
     */
    static final int TIMEMODE_NORMAL = 0;//sistem saat
    static final int TIMEMODE_LATE   = 1;//00:10:00
    static final int TIMEMODE_EARLY  = 2;//23:50:00

    /**
     * Parses an integer in HHMMSS form, so "93015" gives 9:30:15. Under 5 characters raises
     * CBException 7, and non-digits raise NumberFormatException. Fields are not range-checked.
     */
    public CBTime(String time) throws CBException, NumberFormatException
    {
        if ( time.length() < 5 )
        {
            CBBag bag = CBBagFactory.createBag();
            bag.put(4376, time);
            bag.put(4227, "Time");
            throw new CBException(CBSMGExceptions.ILLEGAL_FORMAT, bag);
        }
        int t = Integer.parseInt(time);
        hour = t / 10000;
        minute = t / 100 % 100;
        second = t % 100;
    }
    
    /**
     * Database eki için saat değerini int tipinde döndürür.
     * @return int
     */
    public int toDB()
    {
        // Round-trips through the padded string, so 09:05:07 gives "090507", which becomes 90507.
        return Integer.parseInt(toString());
    }

    /**
     * Bu saat değeri verilen saat değerinden önceyse true değeri döndürür.
     * @param cbTime CBTime
     * @return boolean
     */
    public boolean smallerThan(CBTime cbTime)
    {
        if (getTimeInSeconds() < cbTime.getTimeInSeconds())
        {
            return true;
        }
        else return false;
    }

    /**
     * Saatin saat bilgilerinin set edilmesini sağlayan gizli bir metottur.
     * @param hour int
     */
    void setHour(int hour)
    {
    this.hour = hour;
    }

    /**
     * Girilen saat sayı grubunu başına sıfır ekleyerek length uzunluğunda string olarak döndürür.
     * @param val int
     * @param length int
     * @return String
     */
    private static String formatToString(int val, int length)
    {
        // Values already longer than length are returned unpadded.
        StringBuffer temp = new StringBuffer(String.valueOf(val));
        int actualLength = temp.length();
        for(int i=0; i<(length-actualLength); i++)
            temp = temp.insert(0, "0");
        return temp.toString();
    }
    
    /**
     * Saatin dakika bilgilerinin set edilmesini sağlayan gizli bir metottur.
     * @param minute int
     */
    void setMinute(int minute)
    {
        this.minute = minute;
    }

    /**
     * Saatin saniye bilgilerinin set edilmesini sağlayan gizli bir metottur.
     * @param second int
     */
    void setSecond(int second)
    {
        this.second = second;
    }

    /**
     * nesnenin bir kopyasını oluşturur.
     * @return Object
     */
    public Object clone()
    {
        // Built through the constructor rather than super.clone().
        return new CBTime(hour, minute, second);
    }

    /**
     * Verilen saat değeri bu saat değeri ile aynıysa true değeri döndürür.
     * @param time CBTime
     * @return boolean
     */
    public boolean equals(CBTime time)
    {
        // This overloads equals(Object) rather than overriding it, so equals(Object) calls and
        // collections still compare identity.
        if (getTimeInSeconds() == time.getTimeInSeconds())
        {
            return true;
        }
        else return false;
    }

    /**
     * Saat değerini alttaki formatta stringe çevirir.
     * @return String
     * HHMMSS
     */
    public String toString()
    {
        // Each field is padded only when it has one digit, which holds for values 0 to 99.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getHour());
        if(buffer.length() == 1)
            buffer = buffer.insert(0,'0');
        buffer.append(getMinute());
        if(buffer.length() == 3)
            buffer = buffer.insert(2,'0');
        buffer.append(getSecond());
        if(buffer.length() == 5)
            buffer = buffer.insert(4,'0');
        return buffer.toString();
    }
    
    /**
     * Saati string olarak döndürür. Ayırıcı olarak verilen string değeri kullanılır.
     * @param separator String
     * @return String
     */
    public String getCurrentTime(String separator) 
    {
        StringBuffer sB = new StringBuffer();
        sB.append(formatToString(hour, 2));
        sB.append(separator);
        sB.append(formatToString(minute, 2));
        sB.append(separator);
        sB.append(formatToString(second, 2));
        return sB.toString();
    }

    /**
     * Bulunduğumuz dakikadaki saniyeyi döndürür.
     * @return int
     */
    public int getSecond()
    {
        return second;
    }

    /**
     * Bu saat değeri verilen CBTime nesnesine kopyalanır.
     * @param cTime CBTime
     */
    public void copy(CBTime cTime)
    {
        // A null target is ignored.
        if(cTime == null)
            return;
        cTime.hour = this.hour;
        cTime.minute = this.minute;
        cTime.second = this.second;
    }

    /**
     * parametre olarak verilen hour, minute ve second değerleriyle CBTime sınıfını oluşturur.
     * @param hour int
     * @param minute int
     * @param second int
     */
    public CBTime(int hour, int minute, int second)
    {
        setHour(hour);
        setMinute(minute);
        setSecond(second);
    }

    /**
     * Bulunduğumuz saatteki dakikayı döndürür.
     * @return int
     */
    public int getMinute()
    {
        return minute;
    }

    /**
     * HOUR is 0 to 11, and adding 12 for PM gives a 0 to 23 hour. An unknown mode falls back to
     * the clock and logs the fact.
     */
    public CBTime()
    {
        int mode = CBSystem.getInstance().getTimeMode();
        if( mode == TIMEMODE_NORMAL )
        {
            GregorianCalendar calendar = new GregorianCalendar();
            hour = calendar.get(Calendar.AM_PM) == Calendar.PM ?
                calendar.get(Calendar.HOUR) + 12 : calendar.get(Calendar.HOUR);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
        }
        else if( mode == TIMEMODE_EARLY )
        {
            hour = 23;
            minute = 50;
            second = 0;
        }
        else if( mode == TIMEMODE_LATE )
        {
            hour = 0;
            minute = 10;
            second = 0;
        }
        else
        {
            GregorianCalendar calendar = new GregorianCalendar();
            hour = calendar.get(Calendar.AM_PM) == Calendar.PM ?
                calendar.get(Calendar.HOUR) + 12 : calendar.get(Calendar.HOUR);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBTime", "Hatali time mode");
        }
    }

    /**
     * Static olarak geriye CBTime döndürür.
     * @param time int
     * @return CBTime
     */
    public static CBTime dbToCBTime(int time)
    {
        // 143005 gives 14:30:05.
        return new CBTime(time / 10000, time / 100 % 100, time % 100);
    }

    /**
     * Bulunduğumuz saatteki saati döndürür.
     * @return int
     */
    public int getHour()
    {
        return hour;
    }

    /**
     * Bu saat değeri verilen saat değerinden sonraysa true değeri döndürür.
     * @param cbTime CBTime
     * @return boolean
     */
    public boolean greaterThan(CBTime cbTime)
    {
        if (getTimeInSeconds() > cbTime.getTimeInSeconds())
        {
            return true;
        }
        else return false;
    }
    private long getTimeInSeconds()
    {
        // Seconds since midnight, so 01:02:03 gives 3723. All comparisons use this value.
        return hour * 60 * 60 + minute * 60 + second;
    }
}
