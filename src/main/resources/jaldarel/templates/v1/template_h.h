<#assign n = instanceNumber>
<#assign tmr = "TMR" + n>
<#assign gate = globalSettings["hasGate"]!false>
/**
  ${tmr} generated driver header file
*/

#ifndef TMR${n}_H
#define TMR${n}_H

#include <stdint.h>

<#list initializers as init>
void ${tmr}_${init.name}(void);
</#list>
void ${tmr}_StartTimer(void);
void ${tmr}_StopTimer(void);
uint16_t ${tmr}_ReadTimer(void);
void ${tmr}_WriteTimer(uint16_t timerVal);
void ${tmr}_Reload(void);
<#if gate>
void ${tmr}_StartSinglePulseAcquisition(void);
uint8_t ${tmr}_CheckGateValueStatus(void);
</#if>
<#if usesInterrupt("TMRI")>
void ${tmr}_ISR(void);
void ${tmr}_CallBack(void);
void ${tmr}_SetInterruptHandler(void (*InterruptHandler)(void));
extern void (*${tmr}_InterruptHandler)(void);
void ${tmr}_DefaultInterruptHandler(void);
</#if>
<#if gate && usesInterrupt("TMRGI")>
void ${tmr}_GATE_ISR(void);
</#if>

#endif
