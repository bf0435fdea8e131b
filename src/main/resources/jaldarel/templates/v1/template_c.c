<#assign n = instanceNumber>
<#assign tmr = "TMR" + n>
<#assign interrupt = usesInterrupt("TMRI")>
<#assign gate = globalSettings["hasGate"]!false>
/**
  ${name} ${tmr} generated driver file
*/

#include <xc.h>
#include "tmr${n}.h"

static volatile uint16_t timer${n}ReloadVal;
<#if interrupt>
static volatile uint16_t ${tmr}_CallbackCount = 0;
void (*${tmr}_InterruptHandler)(void) = ${tmr}_DefaultInterruptHandler;
</#if>
<#list initializers as init>
<#assign reload = init.getOptionByAlias("TMRH")?number * 256 + init.getOptionByAlias("TMRL")?number>

<#if init.comment?has_content>
// ${init.comment}
</#if>
void ${tmr}_${init.name}(void)
{
    //stop the timer while it is set up
    T${n}CONbits.TMR${n}ON = 0;
<#list init.registers as register>
    ${register.name} = 0x${register.hexValue};
</#list>
    TMR${n}H = ${init.getOptionByAlias("TMRH")};
    TMR${n}L = ${init.getOptionByAlias("TMRL")};
    timer${n}ReloadVal = ${reload?c};
<#if interrupt>
    PIR1bits.TMR${n}IF = 0;
    PIE1bits.TMR${n}IE = 1;
</#if>
<#if gate && usesInterrupt("TMRGI")>
    PIR1bits.TMR${n}GIF = 0;
    PIE1bits.TMR${n}GIE = 1;
</#if>
<#if (init.getAdditionalSettingOption("timerstart")!"") == "enabled">
    ${tmr}_StartTimer();
</#if>
}
</#list>

void ${tmr}_StartTimer(void)
{
    T${n}CONbits.TMR${n}ON = 1;
}

void ${tmr}_StopTimer(void)
{
    T${n}CONbits.TMR${n}ON = 0;
}

uint16_t ${tmr}_ReadTimer(void)
{
    uint8_t readValLow = TMR${n}L;
    uint8_t readValHigh = TMR${n}H;
    return ((uint16_t)readValHigh << 8) | readValLow;
}

void ${tmr}_WriteTimer(uint16_t timerVal)
{
    TMR${n}H = (uint8_t)(timerVal >> 8);
    TMR${n}L = (uint8_t)timerVal;
}

void ${tmr}_Reload(void)
{
    ${tmr}_WriteTimer(timer${n}ReloadVal);
}
<#if gate>

void ${tmr}_StartSinglePulseAcquisition(void)
{
    T${n}GCONbits.T${n}GGO = 1;
}

uint8_t ${tmr}_CheckGateValueStatus(void)
{
    return T${n}GCONbits.T${n}GVAL;
}
</#if>
<#if interrupt>

void ${tmr}_ISR(void)
{
    PIR1bits.TMR${n}IF = 0;
    ${tmr}_Reload();
    //callback once every ${tickerFactorInt} interrupts
    if (++${tmr}_CallbackCount >= ${tickerFactorInt}) {
        ${tmr}_CallBack();
        ${tmr}_CallbackCount = 0;
    }
}

void ${tmr}_CallBack(void)
{
    if (${tmr}_InterruptHandler) {
        ${tmr}_InterruptHandler();
    }
}

void ${tmr}_SetInterruptHandler(void (*InterruptHandler)(void))
{
    ${tmr}_InterruptHandler = InterruptHandler;
}

void ${tmr}_DefaultInterruptHandler(void)
{
    //the application's code for the timer's callback
}
</#if>
<#if gate && usesInterrupt("TMRGI")>

void ${tmr}_GATE_ISR(void)
{
    PIR1bits.TMR${n}GIF = 0;
}
</#if>
