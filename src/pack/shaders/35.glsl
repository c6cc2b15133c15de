//planet day
precision mediump float;
uniform sampler2D u_texture0;
uniform sampler2D u_texture1;
uniform float u_time;
uniform float shiniess;
uniform float difuse;
uniform float ambient;
uniform float specular;
varying vec2 v_uv;
varying float v_light;
void main(){vec4 c=mix(texture2D(u_texture0,v_uv),texture2D(u_texture1,v_uv+vec2(u_time,0.0)),0.5);gl_FragColor=c*(ambient+difuse*v_light)+specular*pow(v_light,shiniess);}
